package com.jallalia.lib.framework.presenter.view

/**
 * The view a presenter's contract extends.
 */
interface BaseView
