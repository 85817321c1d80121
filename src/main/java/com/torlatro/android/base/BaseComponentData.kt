/*
 * Open, empty base type that other data classes can extend.
 */
package com.torlatro.android.base

open class BaseComponentData
