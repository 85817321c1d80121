package com.torlatro.android.app.navigation.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Navigation argument for Category ID.
 * @property categoryId - Category ID which will be used for fetching specific content.
 */
@Parcelize
data class NavArgCategoryId(val categoryId: String) : Parcelable
