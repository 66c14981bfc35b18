/*
 * Gives FileProvider its own subclass; NAME repeats that subclass's fully qualified name.
 */
package com.cyratro.plogging;

import androidx.core.content.FileProvider;

public class SecretFileProvider extends FileProvider {
    public static final String NAME = "com.cyratro.plogging.SecretFileProvider";
}
