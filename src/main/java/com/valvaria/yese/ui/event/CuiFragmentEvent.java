package com.valvaria.yese.ui.event;

public class CuiFragmentEvent implements IEvent {
}
