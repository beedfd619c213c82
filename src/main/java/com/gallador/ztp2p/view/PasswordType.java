package com.gallador.ztp2p.view;

/**
 * Input modes a password view can be given through setPasswordType.
 */
public enum PasswordType {
    NUMBER, TEXT, 

    /**
     * Visible text type
     * 
     */
    TEXTVISIBLE,

    /**
     * WEB password
     * 
     */
    TEXTWEB
}
