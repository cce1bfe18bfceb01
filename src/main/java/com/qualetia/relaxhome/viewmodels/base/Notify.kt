package com.qualetia.relaxhome.viewmodels.base

/**
 * A one-off message from a view model to its screen, handed to BaseActivity.renderNotification.
 */
abstract class Notify
