/*
 * Base for activities that render a view model's state through a Binding. onCreate sets the
 * layout, lets the subclass set up views and finishes the binding, and only then subscribes. This
 * order ensures that state reaches binding.bind and notifications reach renderNotification only
 * after the views exist. Saving and restoring pass the Bundle to both the view model and the
 * binding.
 */
package com.qualetia.relaxhome.ui.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

import com.qualetia.relaxhome.viewmodels.base.BaseViewModel
import com.qualetia.relaxhome.viewmodels.base.IViewModelState
import com.qualetia.relaxhome.viewmodels.base.Notify
import com.qualetia.relaxhome.viewmodels.base.ViewModelDelegate

abstract class BaseActivity<T : BaseViewModel<out IViewModelState>> : AppCompatActivity() {

    protected abstract val viewModel: T

    protected abstract val layout: Int

    abstract val binding: Binding

    abstract fun setupViews()

    abstract fun renderNotification(notify: Notify)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        setupViews()
        binding.onFinishInflate()

        viewModel.observeState(this) { binding.bind(it) }
        viewModel.observeNotifications(this) { renderNotification(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both write into outState before super, so their entries are part of the saved state.
        viewModel.saveState(outState)
        binding.saveUi(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.restoreUi(savedInstanceState)
        viewModel.restoreState(savedInstanceState)
    }

    /**
     * Wraps the single argument in an array for ViewModelDelegate. This T is the function's own
     * type parameter, separate from the class's.
     */
    internal inline fun <reified T : ViewModel> provideViewModel(arg: Any?) = ViewModelDelegate<T>(T::class.java, arrayOf(arg))
}
