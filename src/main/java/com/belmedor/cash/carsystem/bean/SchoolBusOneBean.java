package com.belmedor.cash.carsystem.bean;

/**
 * One school bus (or the buses of one line) found by plate or line: {message, state, data{result:
 * [bus]}}: the same reply shape as SchoolBusBean.
 */
public class SchoolBusOneBean extends SchoolBusBean {
}
