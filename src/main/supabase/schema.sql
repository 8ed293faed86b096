-- The app's Supabase schema: the tables, keys and defaults the app reads and writes, its server
-- functions, and the reference rows it lists and never writes. auth.uid(), auth.users,
-- storage.buckets and the roles anon/authenticated come from the platform.

CREATE TABLE willayas (
    id int PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE chronic_diseases (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    disease_name text NOT NULL
);

CREATE TABLE doctor_specialties (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    specialty_name text NOT NULL
);

CREATE TABLE medical_centers (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    name text NOT NULL,
    willaya_id int REFERENCES willayas
);

CREATE TABLE doctors (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    first_name text NOT NULL,
    last_name text NOT NULL,
    specialty_id uuid REFERENCES doctor_specialties,
    medical_center_id uuid REFERENCES medical_centers,
    avatar_url text,
    phone text,
    license_number text,
    is_verified boolean NOT NULL DEFAULT false,
    latitude double precision,
    longitude double precision
);

-- Every profile of an account has the account's user_id; a guardian's children are dependent
-- profiles under the same user_id.
CREATE TABLE profiles (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    user_id uuid NOT NULL REFERENCES auth.users ON DELETE CASCADE,
    first_name text NOT NULL,
    last_name text NOT NULL,
    is_premium boolean NOT NULL DEFAULT false,
    premium_until timestamptz,
    is_dependent boolean NOT NULL DEFAULT false,
    date_of_birth date NOT NULL,
    gender text,
    blood_type text,
    height_cm double precision,
    weight_kg double precision,
    nin text,
    id_card_issuer text,
    id_card_expiry text,
    willaya_id int REFERENCES willayas,
    avatar_url text,
    phone text
);
CREATE UNIQUE INDEX profiles_own_profile ON profiles (user_id) WHERE NOT is_dependent;

-- Premium belongs to the server: clients may write every profile column but these two.
REVOKE INSERT, UPDATE ON profiles FROM anon, authenticated;
GRANT INSERT (id, user_id, first_name, last_name, is_dependent, date_of_birth, gender, blood_type,
              height_cm, weight_kg, nin, id_card_issuer, id_card_expiry, willaya_id, avatar_url, phone),
      UPDATE (first_name, last_name, is_dependent, date_of_birth, gender, blood_type,
              height_cm, weight_kg, nin, id_card_issuer, id_card_expiry, willaya_id, avatar_url, phone)
    ON profiles TO authenticated;

CREATE TABLE children (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    guardian_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    profile_id uuid NOT NULL,
    created_at timestamptz NOT NULL DEFAULT now(),
    CONSTRAINT children_profile_id_fkey FOREIGN KEY (profile_id) REFERENCES profiles ON DELETE CASCADE
);

CREATE TABLE profile_chronic_diseases (
    profile_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    chronic_disease_id uuid NOT NULL REFERENCES chronic_diseases,
    notes text,
    PRIMARY KEY (profile_id, chronic_disease_id)
);

CREATE TABLE appointments (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    profile_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    doctor_id uuid NOT NULL REFERENCES doctors,
    appointment_datetime timestamptz NOT NULL,
    notes text,
    location text,
    status text NOT NULL DEFAULT 'scheduled'
);

-- A code is created pending; the doctor's app redeems it (granted_to_doctor_id, redeemed_at,
-- status 'approved').
CREATE TABLE temporary_access_grants (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    profile_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    granted_to_doctor_id uuid REFERENCES doctors,
    access_code text NOT NULL,
    expires_at timestamptz NOT NULL,
    redeemed_at timestamptz,
    status text NOT NULL DEFAULT 'pending'
);

-- age_in_days < 0: an adult or campaign vaccine, dated by campaign_date.
CREATE TABLE vaccinations (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    vaccine_name text NOT NULL,
    age_in_days int NOT NULL,
    campaign_date date,
    description text
);

-- A row records a vaccine given (undo deletes it); the app's insert leaves its default status
-- out, so the column's default is 'completed'.
CREATE TABLE child_vaccinations (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    child_id uuid NOT NULL REFERENCES children ON DELETE CASCADE,
    vaccination_id uuid NOT NULL REFERENCES vaccinations,
    status text NOT NULL DEFAULT 'completed'
);

CREATE TABLE medical_sessions (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    profile_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    doctor_id uuid NOT NULL REFERENCES doctors,
    notes text,
    created_at timestamptz NOT NULL DEFAULT now()
);

CREATE TABLE medical_documents (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    profile_id uuid NOT NULL REFERENCES profiles ON DELETE CASCADE,
    uploaded_by uuid NOT NULL,
    storage_object_id text NOT NULL,
    category text NOT NULL,
    notes text,
    uploaded_at timestamptz NOT NULL DEFAULT now()
);

CREATE TABLE medical_sessions_documents (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    session_id uuid NOT NULL REFERENCES medical_sessions ON DELETE CASCADE,
    document_id uuid NOT NULL REFERENCES medical_documents ON DELETE CASCADE,
    is_uploaded_by_doctor boolean NOT NULL DEFAULT false
);

-- Written by the server (its triggers and jobs); the app shows due rows and marks them sent.
CREATE TABLE notification_outbox (
    id uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    user_id uuid NOT NULL REFERENCES auth.users ON DELETE CASCADE,
    title_ar text NOT NULL,
    body_ar text NOT NULL,
    category text NOT NULL,
    scheduled_for timestamptz NOT NULL DEFAULT now(),
    sent_at timestamptz
);

-- A new 6-digit code for one of the caller's profiles, valid 15 minutes.
CREATE FUNCTION generate_access_code(_profile_id uuid) RETURNS json
    LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
    g temporary_access_grants;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM profiles WHERE id = _profile_id AND user_id = auth.uid()) THEN
        RAISE EXCEPTION 'profile not found' USING ERRCODE = '42501';
    END IF;
    INSERT INTO temporary_access_grants (profile_id, access_code, expires_at)
    VALUES (_profile_id, lpad((floor(random() * 1000000))::int::text, 6, '0'), now() + interval '15 minutes')
    RETURNING * INTO g;
    RETURN json_build_object(
        'code', g.access_code,
        'grant_id', g.id,
        'expires_at', to_char(g.expires_at AT TIME ZONE 'UTC', 'YYYY-MM-DD"T"HH24:MI:SS"Z"'));
END $$;

-- Revokes one grant of the caller's profile, or, without _grant_id, every active grant and
-- pending code of it.
CREATE FUNCTION revoke_access_grant(_profile_id uuid, _grant_id uuid DEFAULT NULL) RETURNS json
    LANGUAGE plpgsql SECURITY DEFINER AS $$
DECLARE
    n int;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM profiles WHERE id = _profile_id AND user_id = auth.uid()) THEN
        RAISE EXCEPTION 'profile not found' USING ERRCODE = '42501';
    END IF;
    UPDATE temporary_access_grants SET status = 'revoked'
    WHERE profile_id = _profile_id
      AND status IN ('approved', 'pending')
      AND (_grant_id IS NULL OR id = _grant_id);
    GET DIAGNOSTICS n = ROW_COUNT;
    RETURN json_build_object('revoked_count', n);
END $$;

ALTER PUBLICATION supabase_realtime ADD TABLE temporary_access_grants;

INSERT INTO storage.buckets (id, public) VALUES ('avatars', true), ('medical_documents', false);

INSERT INTO willayas (id, name) VALUES
    (1, 'Adrar'), (2, 'Chlef'), (3, 'Laghouat'), (4, 'Oum El Bouaghi'), (5, 'Batna'),
    (6, 'Béjaïa'), (7, 'Biskra'), (8, 'Béchar'), (9, 'Blida'), (10, 'Bouira'),
    (11, 'Tamanrasset'), (12, 'Tébessa'), (13, 'Tlemcen'), (14, 'Tiaret'), (15, 'Tizi Ouzou'),
    (16, 'Alger'), (17, 'Djelfa'), (18, 'Jijel'), (19, 'Sétif'), (20, 'Saïda'),
    (21, 'Skikda'), (22, 'Sidi Bel Abbès'), (23, 'Annaba'), (24, 'Guelma'), (25, 'Constantine'),
    (26, 'Médéa'), (27, 'Mostaganem'), (28, 'M''Sila'), (29, 'Mascara'), (30, 'Ouargla'),
    (31, 'Oran'), (32, 'El Bayadh'), (33, 'Illizi'), (34, 'Bordj Bou Arréridj'), (35, 'Boumerdès'),
    (36, 'El Tarf'), (37, 'Tindouf'), (38, 'Tissemsilt'), (39, 'El Oued'), (40, 'Khenchela'),
    (41, 'Souk Ahras'), (42, 'Tipaza'), (43, 'Mila'), (44, 'Aïn Defla'), (45, 'Naâma'),
    (46, 'Aïn Témouchent'), (47, 'Ghardaïa'), (48, 'Relizane'), (49, 'Timimoun'),
    (50, 'Bordj Badji Mokhtar'), (51, 'Ouled Djellal'), (52, 'Béni Abbès'), (53, 'In Salah'),
    (54, 'In Guezzam'), (55, 'Touggourt'), (56, 'Djanet'), (57, 'El M''Ghair'), (58, 'El Meniaa');

INSERT INTO chronic_diseases (disease_name) VALUES
    ('Diabète'), ('Hypertension artérielle'), ('Asthme'), ('Insuffisance cardiaque'),
    ('Insuffisance rénale chronique'), ('Épilepsie'), ('Hypothyroïdie'), ('Maladie cœliaque');

INSERT INTO doctor_specialties (specialty_name) VALUES
    ('Médecine générale'), ('Pédiatrie'), ('Cardiologie'), ('Dermatologie'), ('Gynécologie'),
    ('Ophtalmologie'), ('ORL'), ('Pneumologie'), ('Endocrinologie'), ('Radiologie');

-- The child schedule by age in days, then the adult and campaign vaccines (age < 0).
INSERT INTO vaccinations (vaccine_name, age_in_days, campaign_date, description) VALUES
    ('BCG', 0, NULL, 'Tuberculose'),
    ('Hépatite B (naissance)', 0, NULL, 'Première dose'),
    ('Polio oral (VPO)', 0, NULL, 'Dose de naissance'),
    ('DTC-Hib-HepB-VPI 1', 60, NULL, 'Pentavalent, 1re dose'),
    ('Pneumocoque 1', 60, NULL, NULL),
    ('DTC-Hib-HepB-VPI 2', 120, NULL, 'Pentavalent, 2e dose'),
    ('Pneumocoque 2', 120, NULL, NULL),
    ('ROR 1', 330, NULL, 'Rougeole, oreillons, rubéole'),
    ('DTC-Hib-HepB-VPI 3', 365, NULL, 'Rappel'),
    ('Pneumocoque 3', 365, NULL, 'Rappel'),
    ('ROR 2', 540, NULL, 'Rougeole, oreillons, rubéole'),
    ('DTC-VPO (6 ans)', 2190, NULL, 'Rappel'),
    ('dT (11-13 ans)', 4015, NULL, 'Rappel'),
    ('Grippe saisonnière', -1, '2026-11-15', 'Campagne annuelle'),
    ('dT adulte', -1, NULL, 'Rappel tous les 10 ans');
