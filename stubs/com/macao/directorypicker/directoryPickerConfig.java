// Stand-in of the com.macao.directorypicker library (not a served package): the key under which
// DirectoryPickerActivity returns the chosen folder's path.
package com.macao.directorypicker;

public class directoryPickerConfig {
    public static final String GET_DIRECTORY_FROM_RESULTS = "directory_picker_result";
}
