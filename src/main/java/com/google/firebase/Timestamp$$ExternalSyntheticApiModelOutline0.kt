/*
 * Static one-line forwarders, each passing its arguments straight to a single platform or Material
 * call, with no state shared between them. Four calls work on views: reading insets, reading an
 * autofill id, setting a navigation flag and filling autofill structures. One builds a class
 * loader, and one does nothing.
 */
package com.google.firebase

import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import dalvik.system.DelegateLastClassLoader

object `Timestamp$$ExternalSyntheticApiModelOutline0` { 

    @JvmStatic
    fun m(layout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        // Android returns null here while the layout is not attached to a window.
        return layout.rootWindowInsets
    } 

    @JvmStatic
    fun m(layout: TextInputLayout): AutofillId? {
        return layout.autofillId
    }

    @JvmStatic
    fun m(dexPath: String, parent: ClassLoader): DelegateLastClassLoader{
        // The new loader searches dexPath before asking parent, the reverse of the usual
        // parent-first order.
        return DelegateLastClassLoader(dexPath, parent)
    }

    @JvmStatic
    fun m() {
        return
    }

    @JvmStatic
    fun m(layout: AppBarLayout, isCluster: Boolean) {
        layout.isKeyboardNavigationCluster = isCluster
    }

    @JvmStatic
    fun m(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }

    /**
     * This has the same parameters as the overload above, so it needs its own name. It forwards to
     * the virtual-structure request instead.
     */
    @JvmStatic
    fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
