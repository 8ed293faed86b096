package supabase.stub

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.data.repository_impl.AccessGrantRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.DoctorRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.MedicalSessionRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import com.mibetia.sehatech.testing.Backend
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** The replacement in stubs/ through the app's own supabase-kt client and repositories. */
@RunWith(RobolectricTestRunner::class)
class SupabaseReplacementTest {
    /**
     * The client, repositories and stub all share the application context.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var stub: SupabaseStub
    private lateinit var client: SupabaseClient
    private lateinit var auth: AuthRepositoryImpl

    @Before
    fun setUp() {
        // Runs before each test, so every test starts from the backend state that
        // `Backend.prepare` returns.
        stub = Backend.prepare(context)
        client = NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))
        auth = AuthRepositoryImpl(client)
    }

    /**
     * The last mailed code is used, so a mailbox holding several codes verifies with the newest.
     * Verifying signs the user in, which is why the current user id is present.
     */
    private suspend fun signUp(email: String, password: String = "secret1"): String {
        auth.register(email, password).getOrThrow()
        auth.verifyOtp(email, stub.mailbox(email).last()).getOrThrow()
        return auth.getCurrentUserId()!!
    }

    /**
     * Creates the user's profile and then reads its id back, because the created `Profile` is
     * built without one.
     */
    private suspend fun ownProfile(userId: String): String {
        ProfileRepositoryImpl(client).createProfile(Profile(userId = userId, firstName = "Amina", lastName = "Bel", dateOfBirth = "1990-01-01")).getOrThrow()
        return ProfileRepositoryImpl(client).getProfile(userId).getOrThrow().id!!
    }

    @Test
    fun signUpVerifyTheMailedCodeAndSignIn() = runBlocking {
        auth.register("amina@example.dz", "secret1").getOrThrow()
        // Registering alone does not sign in, because the mailed code must be verified first.
        assertFalse(auth.isUserLoggedIn())
        val code = stub.mailbox("amina@example.dz").single()
        // Picks a six-digit code that differs from the mailed one. For example, if the mail says
        // 000000, 111111 is tried instead. Verifying with it must fail.
        assertTrue(auth.verifyOtp("amina@example.dz", if (code == "000000") "111111" else "000000").isFailure)
        auth.verifyOtp("amina@example.dz", code).getOrThrow()
        assertEquals("amina@example.dz", auth.getCurrentUserEmail())

        // Registering the same email again must fail with the server's already-registered message.
        val again = auth.register("amina@example.dz", "secret1").exceptionOrNull()
        assertTrue(again?.message, again?.message.orEmpty().contains("User already registered"))
        auth.logout()
        val wrong = auth.login("amina@example.dz", "wrong-password").exceptionOrNull()
        assertTrue(wrong?.message, wrong?.message.orEmpty().contains("Invalid login credentials"))
        auth.login("amina@example.dz", "secret1").getOrThrow()
        assertTrue(auth.isUserLoggedIn())
    }

    @Test
    fun selectWithEmbedsHintsAndFilters() = runBlocking {
        signUp("amina@example.dz")
        // Two centres in willayas 16 and 31. The third doctor has no centre at all.
        stub.execute("INSERT INTO medical_centers (name, willaya_id) VALUES ('CHU Mustapha', 16), ('CHU Oran', 31)")
        stub.execute(
            """INSERT INTO doctors (first_name, last_name, specialty_id, medical_center_id, phone)
               SELECT d.f, d.l, (SELECT id FROM doctor_specialties WHERE specialty_name = d.s), (SELECT id FROM medical_centers WHERE name = d.c), '0550'
               FROM (VALUES ('Samir', 'Haddad', 'Cardiologie', 'CHU Mustapha'), ('Samia', 'Kaci', 'Pédiatrie', 'CHU Oran'),
                            ('Yacine', 'Amrani', 'Cardiologie', NULL)) AS d(f, l, s, c)"""
        )
        val doctors = DoctorRepositoryImpl(client)
        // The search is case-insensitive on first names and matches two doctors. Sorting makes the
        // check independent of result order.
        assertEquals(listOf("Samia", "Samir"), doctors.searchDoctors("sam").getOrThrow().map { it.firstName }.sorted())
        // The willaya filter goes through the !inner embed: doctors without a centre drop out.
        val inAlger = doctors.searchDoctors("", willayaId = 16).getOrThrow()
        // Only the doctor whose centre is in willaya 16 remains, and his centre's name is
        // embedded.
        assertEquals(listOf("Samir" to "CHU Mustapha"), inAlger.map { it.firstName to it.medicalCenterName })
        assertEquals("Cardiologie", inAlger.single().specialtyName)
        val cardio = doctors.getSpecialties().getOrThrow().first { it.name == "Cardiologie" }
        // The specialty filter keeps both cardiologists, including the one without a centre whom
        // the willaya filter dropped.
        assertEquals(setOf("Samir", "Yacine"), doctors.searchDoctors("", specialtyId = cardio.id).getOrThrow().map { it.firstName }.toSet())
    }

    @Test
    fun rpcsAndTheRealtimeChangeFeed() = runBlocking {
        val profileId = ownProfile(signUp("amina@example.dz"))
        stub.execute("INSERT INTO doctors (first_name, last_name) VALUES ('Samir', 'Haddad')")
        val grants = AccessGrantRepositoryImpl(client)
        // The code comes back from an RPC and must be six digits.
        val code = grants.generateAccessCode(profileId).getOrThrow()
        assertTrue(code.code.matches(Regex("\\d{6}")))

        val seen = java.util.Collections.synchronizedList(mutableListOf<List<String>>())
        // `take(3)` expects three emissions: the initial empty list, the list after approval, and
        // the list after revocation. It then completes, so `join` below returns.
        val watcher = launch(Dispatchers.IO) {
            grants.observeActiveGrants(profileId).take(3).collect { list -> seen += list.map { it.doctorFullName } }
        }
        // The update must happen after a channel reports `SUBSCRIBED`, or the change could be
        // missed.
        withTimeout(10_000) {
            while (client.realtime.subscriptions.values.none { it.status.value == RealtimeChannel.Status.SUBSCRIBED }) delay(50)
        }
        // The doctor's app redeems the code on the server; the list follows without a reload.
        stub.execute(
            "UPDATE temporary_access_grants SET status = 'approved', redeemed_at = now(), granted_to_doctor_id = (SELECT id FROM doctors) WHERE access_code = ?",
            code.code
        )
        // Revoking only after the approval has been seen keeps the three emissions in a fixed
        // order.
        withTimeout(10_000) { while (seen.size < 2) delay(50) }
        // Exactly one grant was active, so revoking reports a count of 1.
        assertEquals(1, grants.revokeAccess(profileId).getOrThrow())
        withTimeout(10_000) { watcher.join() }
        // The full sequence is empty, then the doctor's full name, then empty again.
        assertEquals(listOf(emptyList(), listOf("Samir Haddad"), emptyList<String>()), seen.toList())
    }

    @Test
    fun uploadsAreListedSignedAndServed() = runBlocking {
        val userId = signUp("amina@example.dz")
        val profileId = ownProfile(userId)
        // Uploading the avatar returns a URL that must serve the same three bytes.
        val avatarUrl = ProfileRepositoryImpl(client).uploadAvatar(userId, byteArrayOf(1, 2, 3)).getOrThrow()
        assertEquals(listOf<Byte>(1, 2, 3), URL(avatarUrl).readBytes().toList())

        stub.execute("INSERT INTO doctors (first_name, last_name) VALUES ('Samir', 'Haddad')")
        stub.execute("INSERT INTO medical_sessions (profile_id, doctor_id) SELECT ?::uuid, id FROM doctors", profileId)
        val sessionId = stub.query("SELECT id::text FROM medical_sessions") { it.getString(1) }.single()
        val sessions = MedicalSessionRepositoryImpl(client)
        // The upload is tied to the session and the patient profile, with category `lab_test`.
        sessions.uploadDocument(sessionId, profileId, userId, "lab_test", "", "report".toByteArray(), "report.pdf").getOrThrow()
        val document = sessions.getSessionDocuments(sessionId).getOrThrow().single().document!!
        // A patient-side signed link to the stored object must serve the uploaded text.
        val link = sessions.getDocumentUrl(document.storageObjectId, profileId, isFromDoctor = false).getOrThrow()
        assertEquals("report", URL(link).readText())
    }
}
