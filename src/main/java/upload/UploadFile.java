/*
 * Empty type used for files attached to a PostRequest.
 */
package upload;

public class UploadFile {
}
