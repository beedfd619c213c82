package com.gallador.ztp2p.view;

/**
 * Operations a password input view exposes: its input type, the change listener, whether the
 * password is shown, and reading, setting or clearing it.
 */
interface PasswordView {

    /**
     * set the type of password
     *
     * @param mPasswordType
     */
    void setPasswordType(PasswordType mPasswordType);

    /**
     * set OnPasswordChangedListener
     * @param mPasswordChangedListener
     */
    void setOnPasswordChangedListener(
            GridPasswordView.OnPasswordChangedListener mPasswordChangedListener);

    /**
     * toggle password visibility
     */
    void togglePasswordVisibility();

    /**
     * set password visibility
     *
     * @param mIsPasswordVisible
     */
    void setPasswordVisibility(boolean mIsPasswordVisible);

    /**
     * set PassWord
     * @param pass
     */
    void setPassword(String pass);

    /**
     * get PassWord
     *
     */
    String getPassWord();

    /**
     * clear PassWord
     */
    void clearPassword();
}
