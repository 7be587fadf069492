package com.fennotro.data;

/**
 * Marker interface without members.
 */
public interface Tagged {}
