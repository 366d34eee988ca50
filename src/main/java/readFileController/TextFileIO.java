package readFileController;

/**
 * The 32-bit reader: the same records, kept at the file's own 32-bit addresses in the MCU32MemoryModel.
 */
public class TextFileIO extends HexFileIO {
}
