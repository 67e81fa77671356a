package com.elviza.view.event;

/**
 * Posted when the user asks for the clue calculator.
 */
public class StartClueCalculatorEvent {
}
