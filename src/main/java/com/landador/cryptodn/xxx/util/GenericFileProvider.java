/*
 * Empty subclass of the support library FileProvider; all behavior comes from the parent.
 */
package com.landador.cryptodn.xxx.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{

    public GenericFileProvider()
    {
    }
}
