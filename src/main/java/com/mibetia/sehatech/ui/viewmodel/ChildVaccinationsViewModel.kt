/*
 * Builds and edits the vaccination schedule for one child shown on a single screen. Loading
 * fetches the vaccine catalog and the child's records from VaccinationRepository, gives each
 * vaccine a due date counted from the birth date, labels it completed, current or future, and
 * publishes the list and an age text through uiState. markCompleted, undoCompleted and
 * batchMarkCompleted write through the repository and, on success, patch only the affected items
 * in the held list instead of reloading. Each of them returns at once while isSaving is true. The
 * child's id, name, birth date and new-setup flag come from the navigation arguments in
 * SavedStateHandle.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.Vaccination
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.domain.repository.ChildRepository
import com.mibetia.sehatech.domain.repository.VaccinationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChildVaccinationsViewModel @Inject constructor(
    private val vaccinationRepository: VaccinationRepository,
    private val childRepository: ChildRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val childId: String = savedStateHandle["childId"] ?: ""
    private val childName: String = savedStateHandle["childName"] ?: ""
    private val childDob: String = savedStateHandle["childDob"] ?: ""
    /**
     * This is a var because a successful batchMarkCompleted clears it, so any later
     * loadVaccinations no longer reports initial setup.
     */
    private var isNew: Boolean = savedStateHandle["isNew"] ?: false

    private val _uiState = MutableStateFlow(ChildVaccinationsUiState())
    val uiState: StateFlow<ChildVaccinationsUiState> = _uiState.asStateFlow()

    init {
        loadVaccinations()
    }

    /**
     * Runs from init and can be called again to retry. Both repository results are fetched before
     * either is unwrapped, and getOrThrow sends a failure of either one to the catch branch. That
     * branch leaves the previously shown vaccines in place and shows only the exception message.
     */
    fun loadVaccinations() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val allVaccinationsResult = vaccinationRepository.getAllVaccinations()
                val childVaccinationsResult = vaccinationRepository.getChildVaccinations(childId)
                val allVaccinations = allVaccinationsResult.getOrThrow()
                val childVaccinations = childVaccinationsResult.getOrThrow()
                
                val dob = parseDate(childDob)
                val today = LocalDate.now()
                val ageDesc = computeAgeDescription(dob, today)

                // Only records whose status is "completed" count here. Records with other statuses
                // still supply childVaccinationId below.
                val completedIds = childVaccinations
                    .filter { it.status == "completed" }
                    .map { it.vaccinationId }
                    .toSet()

                // Example: with a birth date of 2024-01-01 and ageInDays 60, the due date is
                // 2024-03-01. On 2024-02-15 that vaccine is FUTURE, and from 2024-03-01 onward it
                // is CURRENT.
                val vaccinesWithStatus = allVaccinations.map { vax ->
                    val isProphylaxis = vax.ageInDays < 0
                    // A negative ageInDays marks a vaccine with no fixed schedule. It takes today
                    // as its date, so it is current whenever it is not completed.
                    val vaxDate = if (isProphylaxis) today else dob.plusDays(vax.ageInDays.toLong())
                    // Completion is checked first, so a finished vaccine never shows as due. A due
                    // date equal to today counts as CURRENT.
                    val status = when {
                        completedIds.contains(vax.id) -> VaccineStatus.COMPLETED
                        isProphylaxis -> VaccineStatus.CURRENT
                        !vaxDate.isAfter(today) -> VaccineStatus.CURRENT
                        else -> VaccineStatus.FUTURE
                    }
                    // Scheduled vaccines show their due date as yyyy-MM-dd, while negative-age
                    // vaccines show a fixed label instead of a date.
                    val displayDate = if (isProphylaxis) "لقاح استثنائي (متاح دائماً)" else vaxDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                    // childVaccinationId comes from the first record for this vaccine whatever its
                    // status, or is null when the child has none.
                    VaccineWithStatus(
                        vaccination = Vaccination(
                            id = vax.id,
                            vaccineName = vax.vaccineName,
                            ageInDays = vax.ageInDays,
                            description = vax.description
                        ),
                        status = status,
                        dueDate = displayDate,
                        childVaccinationId = childVaccinations.find { it.vaccinationId == vax.id }?.id
                    )
                }

                // Copying from the current state keeps isSaving as it is, and errorMessage stays
                // cleared from the start of the load.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    childName = childName,
                    childDob = childDob,
                    ageDescription = ageDesc,
                    vaccines = vaccinesWithStatus,
                    isInitialSetup = isNew
                )
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message
                )
            }
        }
    }

    /**
     * On success only the matching item changes to COMPLETED in memory. Its childVaccinationId is
     * left unchanged until the next load. On failure the message goes both to errorMessage and to
     * onResult. The default callback lets callers ignore the outcome.
     */
    fun markCompleted(vaccinationId: String, onResult: (Boolean, String?) -> Unit = { _, _ -> }) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            val result = vaccinationRepository.markVaccinationCompleted(childId, vaccinationId)
            result.fold(
                onSuccess = {
                    val updatedList = _uiState.value.vaccines.map { item ->
                        if (item.vaccination.id == vaccinationId) {
                            item.copy(status = VaccineStatus.COMPLETED)
                        } else {
                            item
                        }
                    }
                    _uiState.value = _uiState.value.copy(isSaving = false, vaccines = updatedList)
                    onResult(true, null)
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(isSaving = false, errorMessage = it.message)
                    onResult(false, it.message)
                }
            )
        }
    }

    /**
     * Mirrors markCompleted, but on success it works out the item's status again instead of
     * setting a fixed one.
     */
    fun undoCompleted(vaccinationId: String, onResult: (Boolean, String?) -> Unit = { _, _ -> }) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            val result = vaccinationRepository.undoVaccination(childId, vaccinationId)
            result.fold(
                onSuccess = {
                    val dob = parseDate(childDob)
                    val today = LocalDate.now()
                    
                    val updatedList = _uiState.value.vaccines.map { item ->
                        if (item.vaccination.id == vaccinationId) {
                            // These are the same date rules as loadVaccinations without the
                            // completion check, because the record was just undone. A past or
                            // current due date gives CURRENT and a later one gives FUTURE.
                            val isProphylaxis = item.vaccination.ageInDays < 0
                            val vaxDate = if (isProphylaxis) today else dob.plusDays(item.vaccination.ageInDays.toLong())
                            val status = when {
                                isProphylaxis -> VaccineStatus.CURRENT
                                !vaxDate.isAfter(today) -> VaccineStatus.CURRENT
                                else -> VaccineStatus.FUTURE
                            }
                            item.copy(status = status)
                        } else {
                            item
                        }
                    }
                    _uiState.value = _uiState.value.copy(isSaving = false, vaccines = updatedList)
                    onResult(true, null)
                },
                onFailure = {
                    _uiState.value = _uiState.value.copy(isSaving = false, errorMessage = it.message)
                    onResult(false, it.message)
                }
            )
        }
    }

    /**
     * Unlike the single-item methods, the callback runs only on success, and a failure is reported
     * only through errorMessage and the log. Ids that match no listed vaccine are skipped when the
     * list is patched.
     */
    fun batchMarkCompleted(vaccinationIds: List<String>, onSuccess: () -> Unit) {
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            val result = vaccinationRepository.batchMarkVaccinations(childId, vaccinationIds)
            result.fold(
                onSuccess = {
                    android.util.Log.d("VaccinationVM", "Batch success, updating UI with ${vaccinationIds.size} completed vaccines")
                    isNew = false
                    val updatedList = _uiState.value.vaccines.map { item ->
                        if (vaccinationIds.contains(item.vaccination.id)) {
                            // Clearing isNew together with isInitialSetup keeps a later reload
                            // from reopening the initial setup.
                            item.copy(status = VaccineStatus.COMPLETED)
                        } else {
                            item
                        }
                    }
                    _uiState.value = _uiState.value.copy(isInitialSetup = false, isSaving = false, vaccines = updatedList)
                    onSuccess()
                },
                onFailure = { error ->
                    android.util.Log.e("VaccinationVM", "Batch FAILED: ${error.message}")
                    _uiState.value = _uiState.value.copy(isSaving = false, errorMessage = error.message)
                }
            )
        }
    }

    fun finishInitialSetup() {
        // Only the UI state changes here. isNew stays as it is, so loadVaccinations sets
        // isInitialSetup from it again.
        _uiState.value = _uiState.value.copy(isInitialSetup = false)
    }

    /**
     * Any input that fails to parse falls back to today's date instead of failing the load. With
     * an empty birth date, every scheduled vaccine is then due today or later.
     */
    private fun parseDate(dateStr: String): LocalDate {
        return try {
            // Handle both ISO timestamps and date-only strings
            val datePart = dateStr.take(10)
            // Only the first ten characters are parsed, so "2024-01-01T08:00:00Z" is read as
            // 2024-01-01.
            LocalDate.parse(datePart)
        } catch (e: Exception) {
            LocalDate.now()
        }
    }

    /**
     * Counts whole months between the dates, splits them into years and months, then counts the
     * days left after adding those months to the birth date.
     */
    private fun computeAgeDescription(dob: LocalDate, today: LocalDate): String {
        val totalMonths = ChronoUnit.MONTHS.between(dob, today)
        val years = totalMonths / 12
        val months = totalMonths % 12
        // Example: a birth date of 2022-03-10 and today 2024-05-25 give 26 months, that is 2 years
        // and 2 months. Adding those to the birth date gives 2024-05-10, which leaves 15 days.
        val days = ChronoUnit.DAYS.between(dob.plusMonths(totalMonths), today)

        val sb = StringBuilder()
        // A part that is zero or negative is left out. If none remain, for example on the birth
        // date or with a birth date after today, the fixed newborn label is used. trim removes the
        // trailing space.
        if (years > 0) sb.append("${years} سنة ")
        if (months > 0) sb.append("${months} شهر ")
        if (days > 0) sb.append("${days} يوم")
        if (sb.isEmpty()) sb.append("حديث الولادة")
        return sb.toString().trim()
    }
}
