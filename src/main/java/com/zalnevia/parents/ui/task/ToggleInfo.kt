/*
 * Mutable open or closed state read by ToggleViewHolder.bind.
 */
package com.zalnevia.parents.ui.task

data class ToggleInfo(
        var isOpen: Boolean
)
