package com.mibetia.sehatech.domain.model

data class DoctorSpecialty(val id: String, val name: String)
