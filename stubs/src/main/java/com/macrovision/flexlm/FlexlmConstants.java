/*
 * Stand-in for the FLEXlm licence library's constants interface (com.macrovision.flexlm), which no
 * package registry serves. The program refers to no constant of it.
 */
package com.macrovision.flexlm;

public interface FlexlmConstants
{
}
