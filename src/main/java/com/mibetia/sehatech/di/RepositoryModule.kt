/*
 * Maps each domain repository interface to its data-layer implementation, so Hilt can inject the
 * interface anywhere in the app-wide component. Hilt never calls the @Binds methods; it reads
 * their signatures to generate the wiring. Each Impl class must therefore be constructible by Hilt
 * itself. @Singleton makes every consumer of an interface share one instance of its
 * implementation, so any state the instance holds is shared app-wide.
 */
package com.mibetia.sehatech.di

import com.mibetia.sehatech.data.repository_impl.AccessGrantRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.AppointmentRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ChildRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.DoctorRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.MedicalSessionRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.VaccinationRepositoryImpl
import com.mibetia.sehatech.domain.repository.AccessGrantRepository
import com.mibetia.sehatech.domain.repository.AppointmentRepository
import com.mibetia.sehatech.domain.repository.AuthRepository
import com.mibetia.sehatech.domain.repository.ChildRepository
import com.mibetia.sehatech.domain.repository.DoctorRepository
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository
import com.mibetia.sehatech.domain.repository.ProfileRepository
import com.mibetia.sehatech.domain.repository.VaccinationRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAuthRepository(
        impl: AuthRepositoryImpl
    ): AuthRepository

    @Binds
    @Singleton
    abstract fun bindProfileRepository(
        impl: ProfileRepositoryImpl
    ): ProfileRepository

    @Binds
    @Singleton
    abstract fun bindAppointmentRepository(
        impl: AppointmentRepositoryImpl
    ): AppointmentRepository

    @Binds
    @Singleton
    abstract fun bindAccessGrantRepository(
        impl: AccessGrantRepositoryImpl
    ): AccessGrantRepository

    @Binds
    @Singleton
    abstract fun bindChildRepository(
        impl: ChildRepositoryImpl
    ): ChildRepository

    @Binds
    @Singleton
    abstract fun bindVaccinationRepository(
        impl: VaccinationRepositoryImpl
    ): VaccinationRepository

    @Binds
    @Singleton
    abstract fun bindDoctorRepository(
        impl: DoctorRepositoryImpl
    ): DoctorRepository

    /**
     * A new repository needs one more method of this shape. A second binding for the same
     * interface is rejected at compile time as a duplicate binding.
     */
    @Binds
    @Singleton
    abstract fun bindMedicalSessionRepository(
        impl: MedicalSessionRepositoryImpl
    ): MedicalSessionRepository

}
