package ru.cynetra.calmingsounds.ui.fragments

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A fragment that inflates the given layout as its view.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId)
