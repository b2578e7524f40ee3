package com.valvaria.yese.model;

/**
 * What a popup's cancel hands its listener (the popups pass none).
 */
public class CancelModel {
}
