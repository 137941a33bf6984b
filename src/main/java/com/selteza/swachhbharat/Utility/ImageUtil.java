package com.selteza.swachhbharat.Utility;

/**
 * Image helper that the reopen screen holds a field of.
 */
public class ImageUtil {
}
