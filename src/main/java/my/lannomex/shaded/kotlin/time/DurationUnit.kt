@file:JvmMultifileClass
@file:JvmName("DurationUnitKt")

package my.lannomex.shaded.kotlin.time
