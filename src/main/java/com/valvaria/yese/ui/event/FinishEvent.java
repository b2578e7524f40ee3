package com.valvaria.yese.ui.event;

public class FinishEvent implements IEvent {
}
