/*
 * Loads every vaccination from the repository, keeps only those with a negative ageInDays, marks
 * each as FUTURE or CURRENT against today's date, sorts them by due-date text and publishes the
 * result through a StateFlow. The full labelled list is held in allVaccines, and vaccines is the
 * subset matching the search query. Both a load and updateSearchQuery pass through filterVaccines,
 * so the visible list follows the latest query. A load starts when the ViewModel is created and
 * can be run again. A failed load keeps the earlier lists and sets errorMessage.
 */
package com.mibetia.sehatech.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibetia.sehatech.domain.model.Vaccination
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.domain.repository.VaccinationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdultVaccinationsViewModel @Inject constructor(
    private val vaccinationRepository: VaccinationRepository
) : ViewModel() {

    /**
     * Only this class writes the state. The UI reads the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(AdultVaccinationsUiState())
    val uiState: StateFlow<AdultVaccinationsUiState> = _uiState.asStateFlow()

    init {
        loadVaccinations()
    }

    fun loadVaccinations() {
        viewModelScope.launch {
            // Clearing errorMessage here means a retry hides the old error while the new fetch is
            // running.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            vaccinationRepository.getAllVaccinations()
                .onSuccess { vaccinations ->
                    // Filter for adult vaccinations (negative ageInDays)
                    val adultVaccinations = vaccinations.filter { vaccine ->
                        vaccine.ageInDays < 0
                    }
                    
                    // The day is read once, so every entry in one load is compared against the
                    // same date.
                    val today = LocalDate.now()
                    
                    val allVaccines = adultVaccinations.map { vaccine ->
                        val dueDateStr = vaccine.campaignDate ?: "2099-01-01"
                        
                        // LocalDate.parse expects ISO year-month-day text. If parsing fails, the
                        // entry counts as due today and so gets CURRENT, while dueDate still keeps
                        // the raw string.
                        val dueDate = try {
                            LocalDate.parse(dueDateStr)
                        } catch (e: Exception) {
                            android.util.Log.e("Vaccinations", "Failed to parse date $dueDateStr")
                            today
                        }
                        
                        // As in the child schedule: a date still to come is FUTURE; today or past
                        // (due, or overdue) is CURRENT.
                        val status = if (dueDate.isAfter(today)) {
                            VaccineStatus.FUTURE
                        } else {
                            VaccineStatus.CURRENT
                        }
                        
                        val vWithStatus = Vaccination(
                            id = vaccine.id,
                            vaccineName = vaccine.vaccineName,
                            ageInDays = vaccine.ageInDays,
                            campaignDate = vaccine.campaignDate,
                            description = vaccine.description
                        )
                        
                        // dueDate stores the string, not the parsed date, so the sort compares
                        // text. Well-formed ISO dates sort in date order, but strings that could
                        // not be parsed are ordered only by their characters.
                        VaccineWithStatus(
                            vaccination = vWithStatus,
                            status = status,
                            dueDate = dueDateStr
                        )
                    }.sortedBy { it.dueDate }

                    // The search query is read when the fetch finishes, so a query typed during
                    // loading is still applied to the new list.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        allVaccines = allVaccines,
                        vaccines = filterVaccines(allVaccines, _uiState.value.searchQuery)
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = exception.localizedMessage ?: "حدث خطأ أثناء جلب اللقاحات"
                    )
                }
        }
    }

    fun updateSearchQuery(query: String) {
        // This filters the full list rather than the current vaccines, so a shorter or cleared
        // query brings back entries that an earlier query had hidden.
        val filtered = filterVaccines(_uiState.value.allVaccines, query)
        _uiState.value = _uiState.value.copy(
            searchQuery = query,
            vaccines = filtered
        )
    }

    /**
     * Matches a case-insensitive substring of the vaccine name or the campaign date. A blank query
     * returns the list unchanged.
     */
    private fun filterVaccines(vaccines: List<VaccineWithStatus>, query: String): List<VaccineWithStatus> {
        if (query.isBlank()) return vaccines
        return vaccines.filter { 
            // An entry with a null campaignDate can match only through its name, because the null
            // case of the comparison is false.
            it.vaccination.vaccineName.contains(query, ignoreCase = true) ||
            it.vaccination.campaignDate?.contains(query, ignoreCase = true) == true
        }
    }
}
