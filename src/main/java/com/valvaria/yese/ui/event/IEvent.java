package com.valvaria.yese.ui.event;

public interface IEvent {
}
