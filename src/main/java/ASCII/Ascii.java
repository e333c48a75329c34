/*
 * Reads and writes delimited text files through memory-mapped file channels. One read buffer and
 * one write buffer live in static fields that every instance shares, so only one read session and
 * one write session can be open at a time. getString reads lines byte by byte from the shared read
 * buffer. Writes either create a file, append to the file named by the last create call, or add a
 * column beside existing lines. Two sessions keep a channel open between calls:
 * writeAscii2(filename, out, length), then writeAscii2(out), then close2; and readAsciiStart, then
 * readAsciiLine, then readAsciiEnd.
 */
package ASCII;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class Ascii {

    /**
     * Values above 1 make the readers print the name of the file they open.
     */
    static public int DEBUG = 0;
    /**
     * Write mapping and its channel; being static, they are shared by all instances, which lets
     * the writeAscii2-to-close2 session stay open across calls.
     */
    static private ByteBuffer rwBuf = null;
    static private FileChannel rwChannel = null;
    /**
     * Read mapping and its channel, shared the same way; getString reads from roBuf, so roBuf must
     * be mapped before getString is called.
     */
    static private ByteBuffer roBuf = null;
    static private FileChannel roChannel = null;

    private File file = null;

    /**
     * Target of the append methods writeAscii(out), writeAsciiT(out, sep) and close; it is set
     * only by writeAscii(filename, out) and writeAsciiT(filename, out, sep).
     */
    private String filename = "";

    /**
     * Fields of the header line, filled by readAscii(filename, all, transposed).
     */
    public ArrayList<String> namevariable = null;
    /**
     * First field of the header and, when all lines are read, of each later non-empty line; it is
     * never cleared, so repeated reads keep adding to it.
     */
    public ArrayList<String> namesample = null;
    /**
     * Fields of the current line in the readAsciiStart/readAsciiLine session, with empty fields
     * stored as "0.0".
     */
    public ArrayList<String> spect = null;
    /**
     * Number of lines added to namesample after the header; both header readers reset it to 0.
     */
    public int ns = 0;
    /**
     * Field separator, passed to String.split in the readers and so treated as a regular
     * expression.
     */
    public String sep = "\t";

    public Ascii() {
        namesample = new ArrayList<>(0);
        spect = new ArrayList<>(0);
    }

    /**
     * Reads at most length bytes from the current roBuf position and stops at the first NUL, LF or
     * CR, which is consumed but not returned. A negative byte b becomes char b + 256, so byte -23
     * gives char 233. Example: for bytes "ab\r\ncd" it returns "ab" and leaves the position on the
     * LF, so the next call returns an empty string.
     */
    static public String getString(int length) {
        StringBuffer b = new StringBuffer("");
        String s = "11";
        for (int i = 0; i < length; i++) {
            byte c = roBuf.get();
            if (c == 0) {
                i = length;
                s = b.toString();
                return (s);
            } else if (c == 10) {
                i = length;
                s = b.toString();
                return (s);
            } else if (c == 13) {
                i = length;
                s = b.toString();
                return (s);
            } else if (c < 0) {
                b.append((char) (c + 256));
            } else if (c < 128) {
                b.append((char) c);
            }
        }
        s = b.toString();
        return (s);
    }

    /**
     * Appends one line break to the file of the last create call.
     */
    public void close() {
        writeAscii("\n");
    }

    /**
     * Creates or replaces filename with out and records the name for later appends. The mapping is
     * out.length() bytes. Returns 0 on success, -1 if an existing file cannot be deleted, and -2
     * if the channel cannot be opened or mapped.
     */
    public int writeAscii(String filename, String out) {
        System.out.println(filename + " " + out);
        this.filename = filename;
        String str = "";
        rwBuf = ByteBuffer.allocate(out.length());
        file = new File(filename);
        // Deleting first makes the new file start empty, so the mapping below sets its size to
        // out.length() bytes.
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("Can't delete file " + filename + ".\n"
                        + "Please delete it manually or choose another file name and restart conversion");
                return (-1);
            }
        }
        try {
            // "rwd" mode writes content changes synchronously to the storage device; mapping a
            // region past the end of a file extends the file to that size.
            rwChannel = new RandomAccessFile(file, "rwd").getChannel();
            rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, out.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        } catch (IOException e) {
            e.printStackTrace();
            return (-2);
        }
        rwBuf.order(ByteOrder.LITTLE_ENDIAN);
        rwBuf.position(0);
        str = out;
        rwBuf.put(str.getBytes());
        try {
            // A mapped buffer stays attached to the file until it is garbage collected, so the
            // reference is dropped and a collection is requested before the file can be deleted or
            // reopened.
            rwBuf = null;
            rwChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();
        return (0);
    }

    /**
     * Appends out to the end of the recorded file, returning -1 if it does not exist and -2 on an
     * open or map failure. The mapping covers the old size plus out.length(), which grows the
     * file; for a 10-byte file and out "xy" the map is 12 bytes and writing starts at position 10.
     */
    public int writeAscii(String out) {
        file = new File(filename);
        if (!file.exists()) {
            System.out.println("Wrong filename: " + filename + ".\n"
                    + "Please choose another file name");
            return (-1);
        }
        int filesize = 0;
        try {
            rwChannel = new RandomAccessFile(file, "rwd").getChannel();
            filesize = (int) rwChannel.size();
            rwBuf = ByteBuffer.allocate(out.length());
            rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, out.length() + filesize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        } catch (IOException e) {
            e.printStackTrace();
            return (-2);
        }
        rwBuf.order(ByteOrder.LITTLE_ENDIAN);
        rwBuf.position(filesize);
        String str = out;
        rwBuf.put(str.getBytes());
        try {
            rwBuf = null;
            rwChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();
        return (0);
    }

    /**
     * Creates filename with each sep-separated field of out on its own line, forming the first
     * column that writeAsciiT(out, sep) later extends. Because sep is wrapped in brackets, each of
     * its characters acts as a separator on its own.
     */
    public int writeAsciiT(String filename, String out, String sep) {
        System.out.println(filename + " " + out);
        String delims = "[" + sep + "]";
        String[] tokens = out.split(delims);
        this.filename = filename;
        String str = "";
        rwBuf = ByteBuffer.allocate(out.length());
        file = new File(filename);
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("Can't delete file " + filename + ".\n"
                        + "Please delete it manually or choose another file name and restart conversion");
                return (-1);
            }
        }
        try {
            rwChannel = new RandomAccessFile(file, "rwd").getChannel();
            // With a one-char separator, n fields have n - 1 separators but get n line breaks,
            // hence one extra byte: "a\tb\tc" is 5 chars and is written as "a\nb\nc\n", 6 bytes.
            rwBuf = ByteBuffer.allocate(out.length() + 1);
            rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, out.length() + 1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        } catch (IOException e) {
            e.printStackTrace();
            return (-2);
        }
        rwBuf.order(ByteOrder.LITTLE_ENDIAN);
        rwBuf.position(0);
        for (int i = 0; i < tokens.length; i++) {
            str = tokens[i] + "\n";
            rwBuf.put(str.getBytes());
        }
        try {
            rwBuf = null;
            rwChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();
        return (0);
    }

    /**
     * Adds a column: starting at the file's beginning, each existing line i is rewritten as line
     * i, sep, field i of out, then a line break. The file must have at least as many lines as out
     * has fields. Example: file "a\nb\n" (4 bytes) with out "1\t2" and sep "\t" becomes
     * "a\t1\nb\t2\n", 8 bytes, equal to the mapped size 4 + 3 + 1.
     */
    public int writeAsciiT(String out, String sep) {
        String delims = "[" + sep + "]";
        String[] tokens = out.split(delims);
        file = new File(filename);
        if (!file.exists()) {
            System.out.println("Wrong filename: " + filename + ".\n"
                    + "Please choose another file name");
            return (-1);
        }
        int filesize = 0;
        try {
            rwChannel = new RandomAccessFile(file, "rwd").getChannel();
            filesize = (int) rwChannel.size();
            rwBuf = ByteBuffer.allocate(out.length() + filesize);
            rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, out.length() + sep.length() + filesize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        } catch (IOException e) {
            e.printStackTrace();
            return (-2);
        }
        rwBuf.order(ByteOrder.LITTLE_ENDIAN);
        rwBuf.position(0);
        // The old content is copied into memory before the loop overwrites it in place, since
        // every rewritten line is longer than the line it replaces.
        byte[] bb = new byte[filesize];
        rwBuf.get(bb);
        String a = "";
        try {
            a = new String(bb, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        delims = "[\n]";
        String[] tokensa = a.split(delims);
        rwBuf.position(0);
        String str = "";
        for (int i = 0; i < tokens.length; i++) {
            str = tokensa[i] + sep + tokens[i] + "\n";
            rwBuf.put(str.getBytes());
        }
        try {
            rwBuf = null;
            rwChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();
        return (0);
    }

    /**
     * Ends a writeAscii2 session by putting a final line break at the current position, setting
     * the limit there and closing the channel. It needs rwBuf still mapped by
     * writeAscii2(filename, out, length); the file keeps the size given as length.
     */
    public void close2() {
        String str = "\n";
        rwBuf.put(str.getBytes());
        int pos = rwBuf.position();
        rwBuf.limit(pos);
        try {
            rwBuf = null;
            rwChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();
    }

    /**
     * Starts a write session: replaces filename with a file mapped at length bytes and writes out
     * at its start. rwBuf and its channel stay open for writeAscii2(out) and close2. All output,
     * including close2's line break, must fit in length, or put throws BufferOverflowException.
     * Returns -1 or -2 on delete or open failures.
     */
    public int writeAscii2(String filename, String out, int length) {
        rwBuf = ByteBuffer.allocate(length);
        file = new File(filename);
        if (file.exists()) {
            if (!file.delete()) {
                System.out.println("Can't delete file " + filename + ".\n"
                        + "Please delete it manually or choose another file name and restart conversion");
                return (-1);
            }
        }
        try {
            rwChannel = new RandomAccessFile(file, "rwd").getChannel();
            rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        } catch (IOException e) {
            e.printStackTrace();
            return (-2);
        }
        rwBuf.order(ByteOrder.LITTLE_ENDIAN);
        rwBuf.position(0);
        String str = out;
        rwBuf.put(str.getBytes());
        return (0);
    }

    /**
     * Continues at the position where the previous session write ended; there is no file check, so
     * rwBuf must still be mapped.
     */
    public int writeAscii2(String out) {
        String str = out;
        rwBuf.put(str.getBytes());
        return (0);
    }

    /**
     * Returns the first line of filename, capped at 100 * 1024 bytes, or an empty string if the
     * file cannot be opened; the channel is closed before returning.
     */
    public String readAscii(String filename) {
        if (DEBUG > 1) {
            System.out.println(filename);
        }

        file = new File(filename);

        roChannel = null;
        try {
            roChannel = new RandomAccessFile(file, "r").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return ("");
        }
        try {
            roBuf = ByteBuffer.allocate(((int) roChannel.size()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        roBuf.order(ByteOrder.LITTLE_ENDIAN);
        roBuf.position(0);
        String in = getString(Math.min(roBuf.limit(), 100 * 1024));
        try {
            roBuf = null;
            roChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (in);
    }

    /**
     * Reads the header of filename into namevariable and namesample. With all set, it also adds
     * the first field of every later non-empty line and counts them in ns. With transposed set,
     * the file is first rewritten with rows and columns swapped. Returns 0, -1 if the file cannot
     * be deleted for rewriting, or -2 if it cannot be opened.
     */
    public int readAscii(String filename, boolean all, boolean transposed) {
        if (DEBUG > 1) {
            System.out.println(filename);
        }

        if (transposed) {
            file = new File(filename);

            roChannel = null;
            try {
                roChannel = new RandomAccessFile(file, "r").getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return (-2);
            }
            try {
                roBuf = ByteBuffer.allocate(((int) roChannel.size()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            roBuf.order(ByteOrder.LITTLE_ENDIAN);
            roBuf.position(0);

            // row starts at 1 for the header line read next; col becomes the header's field count.
            int row = 1;
            int col = 0;

            String in = getString(Math.min(roBuf.limit(), 100 * 1024));
            //count columns. next reading shall start after this in!!!
            if (roBuf.hasRemaining() && roBuf.get(roBuf.position()) == 10) roBuf.get();
            String[] inf = in.split(sep);
            col = inf.length;

            int pos = 0;
            // Counts the remaining lines; the loop stops once three or fewer bytes remain, so a
            // tail that short, such as trailing line breaks, is not taken as a row.
            while (roBuf.position() < roBuf.limit() - 3) {
                pos = roBuf.position();
                in = getString(Math.min(roBuf.limit() - roBuf.position(), 100 * 1024));
                //count rows. next reading shall start after this in!!!
                if (roBuf.hasRemaining() && roBuf.get(roBuf.position()) == 10) roBuf.get();
                row++;
            }
            // ii[j][i] holds field j of line i; every data line must have at least col fields,
            // because fields are indexed up to col - 1.
            String[][] ii = new String[col][row];

            // Second pass over the same mapping fills the table in the order the counting pass
            // read it.
            roBuf.position(0);

            in = getString(Math.min(roBuf.limit(), 100 * 1024));
            //next reading shall start after this in!!!
            if (roBuf.hasRemaining() && roBuf.get(roBuf.position()) == 10) roBuf.get();

            inf = in.split(sep);
            for (int j = 0; j < col; j++) {
                ii[j][0] = inf[j];
            }

            int jj = 1;
            while (roBuf.position() < roBuf.limit() - 3) {
                pos = roBuf.position();
                in = getString(Math.min(roBuf.limit() - roBuf.position(), 100 * 1024));
                //next reading shall start after this in!!!
                if (roBuf.hasRemaining() && roBuf.get(roBuf.position()) == 10) roBuf.get();
                inf = in.split(sep);
                for (int j = 0; j < col; j++) {
                    ii[j][jj] = inf[j];
                }
                jj++;
            }

            // Each column becomes one output line, with sep after every field including the last:
            // "a\tb\n1\t2\n" gives "a\t1\t\nb\t2\t\n".
            StringBuffer result = new StringBuffer();
            for (int j = 0; j < ii.length; j++) {     //compose strings again
                for (int i2 = 0; i2 < ii[j].length; i2++) {
                    result.append(ii[j][i2]);
                    result.append(sep);
                }
                result.append("\n");
            }
            String out = result.toString();

            try {
                roBuf = null;
                roChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();

            // The original is deleted and recreated, so filesize below is 0 and the mapping is
            // exactly out.length() bytes.
            if (!file.delete()) {
                System.out.println("Can't delete file " + filename + ".\n"
                        + "Please delete it manually or choose another file name and restart conversion");
                return (-1);
            }
            file = null;
            System.gc();

            file = new File(filename);
            int filesize = 0;
            try {
                rwChannel = new RandomAccessFile(file, "rwd").getChannel();
                filesize = (int) rwChannel.size();
                rwBuf = ByteBuffer.allocate(out.length() + filesize);
                rwBuf = rwChannel.map(FileChannel.MapMode.READ_WRITE, 0, out.length() + filesize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return (-2);
            } catch (IOException e) {
                e.printStackTrace();
                return (-2);
            }
            rwBuf.order(ByteOrder.LITTLE_ENDIAN);
            rwBuf.position(0);
            rwBuf.position(0);
            rwBuf.put(out.getBytes());

            try {
                rwBuf = null;
                rwChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
            System.gc();
        }

        // Reads the header from the transposed file when that branch ran, otherwise from the file
        // as given.
        file = new File(filename);

        roChannel = null;
        try {
            roChannel = new RandomAccessFile(file, "r").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        }
        try {
            roBuf = ByteBuffer.allocate(((int) roChannel.size()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        roBuf.order(ByteOrder.LITTLE_ENDIAN);
        roBuf.position(0);

        String in = getString(Math.min(roBuf.limit(), 100 * 1024));
        String[] inn = in.split(sep);
        namevariable = new ArrayList<String>(Arrays.asList(inn));

        // The header's first field goes into namesample before any data line.
        namesample.add(inn[0]);

        ns = 0;

        if (all) {
            // getString returns an empty string for an LF left after a CR, so empty strings are
            // skipped and lines with an empty first field are not counted.
            while (roBuf.position() < roBuf.limit()) {
                in = getString(Math.min(roBuf.limit() - roBuf.position(), 100 * 1024));
                if (in.length() > 0) {
                    String[] innn = in.split(sep);
                    if (innn[0].length() > 0) {
                        namesample.add(innn[0]);
                        ns++;
                    }
                }
            }
        }

        try {
            roBuf = null;
            roChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();

        return (0);
    }

    /**
     * Starts a read session: maps filename, appends the fields of its first line to spect without
     * clearing it, and leaves roBuf and its channel open for readAsciiLine and readAsciiEnd.
     * Returns -2 if the file cannot be opened.
     */
    public int readAsciiStart(String filename) {
        if (DEBUG > 1) {
            System.out.println(filename);
        }

        file = new File(filename);

        roChannel = null;
        try {
            roChannel = new RandomAccessFile(file, "r").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return (-2);
        }
        try {
            roBuf = ByteBuffer.allocate(((int) roChannel.size()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            roBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) roChannel.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        roBuf.order(ByteOrder.LITTLE_ENDIAN);
        roBuf.position(0);

        String in = getString(Math.min(roBuf.limit(), 100 * 1024));
        if (in.length() > 0) {
            String[] inn = in.split(sep);
            for (int i2 = 0; i2 < inn.length; i2++) {
                // Empty fields, such as between two adjacent separators, are stored as "0.0".
                if (inn[i2].length() < 1) {
                    inn[i2] = "0.0";
                }
                spect.add(inn[i2]);
            }
        }
        ns = 0;
        return (0);
    }

    /**
     * Replaces spect with the fields of the next line in the open session. If the first read is
     * empty, as for an LF left after a CR, one more line is read. At the end of the buffer
     * getString returns "", which splits into one empty field stored as "0.0".
     */
    public int readAsciiLine() {
        String in = getString(Math.min(roBuf.limit() - roBuf.position(), 100 * 1024));
        if (in.length() == 0) {
            in = getString(Math.min(roBuf.limit() - roBuf.position(), 100 * 1024));
        }
        spect.clear();
        String[] innn = in.split(sep);
        for (int i = 0; i < innn.length; i++) {
            if (innn[i].length() < 1) {
                innn[i] = "0.0";
            }
            spect.add(innn[i]);
        }
        return (0);
    }

    /**
     * Closes the read session opened by readAsciiStart and drops the mapping; it always returns 0.
     */
    public int readAsciiEnd() {
        try {
            roBuf = null;
            roChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        file = null;
        System.gc();

        return (0);
    }
}
