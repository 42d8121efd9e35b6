package com.jallalia.lib.red.bean

/**
 * The first wallet's red packet totals, told to the records screen; no member of it is read yet.
 */
class BeanSXStatistics
