package com.vallavan.lib.leto.api.constant;

/**
 * Kinds of landing page content an ad gives.
 */
public class Constant {
    /** HTML markup to show. */
    public static final int yk_type_html = 1;
    /** An image address. */
    public static final int yk_type_image = 2;
    /** A page address. */
    public static final int yk_type_url = 3;
}
