package filetask;

/**
 * The outcome of a file download or upload, handed to the MP file callbacks. No file service is in the tree, so
 * nothing makes one yet.
 */
public class FileTaskResult {
}
