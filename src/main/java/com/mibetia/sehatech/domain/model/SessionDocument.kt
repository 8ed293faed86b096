/*
 * Immutable record of a document attached to a session, with a derived display label for its
 * category.
 */
package com.mibetia.sehatech.domain.model

data class SessionDocument(
    val id: String,
    val documentId: String,
    val storageObjectId: String,
    val category: String,       // e.g., "xray", "lab_test"
    val notes: String?,
    val uploadedAt: String,
    val isFromDoctor: Boolean,
) {
    /**
     * Computed on every access: the five known category codes map to Arabic labels, and any other
     * code, including a different letter case, is returned unchanged.
     */
    val categoryLabel: String get() = when (category) {
        "xray" -> "أشعة"
        "lab_test" -> "تحليل"
        "prescription" -> "وصفة طبية"
        "general_report" -> "تقرير عام"
        "other" -> "أخرى"
        else -> category
    }
}
