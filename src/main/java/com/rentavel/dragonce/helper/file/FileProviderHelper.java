/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.rentavel.dragonce.helper.file;

import androidx.core.content.FileProvider;

public class FileProviderHelper extends FileProvider {
}
