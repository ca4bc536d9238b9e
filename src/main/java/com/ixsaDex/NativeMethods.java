/*
 * Declares the JNI entry points whose bodies live in the native library "SecSoft-lib", which the
 * static initializer loads the first time the class is initialized. Each method takes an input
 * byte array together with its length. Methods that produce data also take a caller-allocated
 * output byte array and a one-element int array, which the native side can write into because Java
 * arrays are passed by reference. GL_GetErrorMsg takes an int code of the kind the other
 * int-returning calls give back.
 */
package com.ixsaDex;

public class NativeMethods {
    public native int GL_ApplyCertsdk(byte strInput[], int iInputLen, byte strOutput[], int[] iOutputLen);
    public native int GL_ChangeUnicalPin(byte strInput[], int iInputLen);
    public native int GL_GetCertCount(byte strInput[], int iInputLen, byte strOutput[], int[] iOutputLen);
    public native int GL_GetCertInfo( byte strInput[], int iInputLen, byte strOutput[], int[] iOutputLen, int iInfoType);
    public native int GL_GetCertInfoByOid( byte strInput[], int iInputLen, byte strOID[], byte strOutput[], int[] iOutputLen);
    public native int GL_GetCertListsdk(byte strInput[], int iInputLen, byte strOutput[], int[] iOutputLen);
    public native int GL_GetCertsdk(byte strInput[], int iInputLen, byte strOutput[], int[] iOutputLen, int iCertType);
    public native void GL_GetErrorMsg(int iRetCode, byte szErrorMsg [], int[] iErrorLen);
    public native int GL_Loginsdk(byte strInput[], int iInputLen);
    public native int GL_Logoutsdk(byte strInput[], int iInputLen);
    public native int GL_SetDefaultPin(byte strInput[], int iInputLen);
    public native int GL_SignDatasdk(byte strInput[], int iInputLen, byte strSourceData[], int iSourceDataLen, int iSourceType, byte strOutput[], int[] iOutputLen);
    public native int GL_SyncCertsdk(byte strInput[], int iInputLen);
    public native int GL_TestInterface(byte strInput[], int iInputLen);

    static {
        // If the library can't be found, this throws UnsatisfiedLinkError during class
        // initialization, before any native method can run.
        System.loadLibrary("SecSoft-lib");
    }
}
