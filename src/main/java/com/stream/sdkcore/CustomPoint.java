package com.stream.sdkcore;

/**
 * A point of a CustomAnalyser (its points array); the app reads none of its members.
 */
public class CustomPoint {
}
