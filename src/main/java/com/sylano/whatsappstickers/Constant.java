/*
 * Static strings for a camera image path and a file name, shared app-wide.
 */
package com.sylano.whatsappstickers;

public class Constant {

        public static String imgPathCamera = "";

        public static String filename = "";
    
}
