/*
 * Empty type handed to the feedback call; it carries no data.
 */
package com.zalrilin.sdks.beans;

public class YALastLoginHelp {
}
