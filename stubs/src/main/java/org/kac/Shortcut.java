// Stands in for org.kac.Shortcut (no Maven artifact): builds the bytes of a Windows shell link
// (.lnk) file, written after the public MS-SHLLINK format: a ShellLinkHeader, a LinkInfo naming
// the target's full path, the command-line arguments and icon location as StringData, and the
// terminal block.
package org.kac;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class Shortcut {

    static final int HAS_LINK_INFO     = 0x02;
    static final int HAS_ARGUMENTS     = 0x20;
    static final int HAS_ICON_LOCATION = 0x40;
    static final int IS_UNICODE        = 0x80;
    static final int SW_SHOWNORMAL       = 1;
    static final int SW_SHOWMINNOACTIVE  = 7;
    /**
     * LinkCLSID 00021401-0000-0000-C000-000000000046 in its stored byte order.
     */
    static final byte [] LINK_CLSID = { 0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        (byte)0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46 };

    /**
     * The target's full path in the Windows code page, as LinkInfo's LocalBasePath holds it.
     */
    byte [] m_path;
    String  m_command_line = null;
    String  m_icon_file = null;
    int     m_show = SW_SHOWNORMAL;

    public Shortcut(File target) throws UnsupportedEncodingException {
        m_path = target.getAbsolutePath().getBytes("windows-1252");
    }

    public void setCommandLine(String args) { m_command_line = args; }

    public void showMinimized() { m_show = SW_SHOWMINNOACTIVE; }

    public void setIconFile(String icon_file) { m_icon_file = icon_file; }

    static void put_int(ByteArrayOutputStream out, int v, int bytes) {
        for (int ix = 0; ix < bytes; ix++)
            out.write(v >>> (8 * ix));
    }

    /**
     * StringData: a count of characters, then the characters in UTF-16LE with no terminator.
     */
    static void put_string(ByteArrayOutputStream out, String s) {
        put_int(out, s.length(), 2);
        out.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
    }

    public byte [] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int flags = HAS_LINK_INFO | IS_UNICODE;
        if (m_command_line != null)
            flags |= HAS_ARGUMENTS;
        if (m_icon_file != null)
            flags |= HAS_ICON_LOCATION;

        // ShellLinkHeader: attributes, times, file size, icon index, hot key and reserved are 0.
        put_int(out, 0x4C, 4);
        out.writeBytes(LINK_CLSID);
        put_int(out, flags, 4);
        out.writeBytes(new byte[4 + 3 * 8 + 4 + 4]);
        put_int(out, m_show, 4);
        out.writeBytes(new byte[2 + 2 + 4 + 4]);

        // LinkInfo with VolumeIDAndLocalBasePath: a 0x1C byte header, a VolumeID for a fixed
        // drive with an empty label, the LocalBasePath and an empty CommonPathSuffix.
        int volume_id_size = 0x11;
        int base_path_offset = 0x1C + volume_id_size;
        int suffix_offset = base_path_offset + m_path.length + 1;
        put_int(out, suffix_offset + 1, 4);
        put_int(out, 0x1C, 4);
        put_int(out, 1, 4);
        put_int(out, 0x1C, 4);
        put_int(out, base_path_offset, 4);
        put_int(out, 0, 4);
        put_int(out, suffix_offset, 4);
        put_int(out, volume_id_size, 4);
        put_int(out, 3, 4);
        put_int(out, 0, 4);
        put_int(out, 0x10, 4);
        out.write(0);
        out.writeBytes(m_path);
        out.write(0);
        out.write(0);

        if (m_command_line != null)
            put_string(out, m_command_line);
        if (m_icon_file != null)
            put_string(out, m_icon_file);
        // TerminalBlock ends the (empty) ExtraData.
        put_int(out, 0, 4);
        return out.toByteArray();
    }
}
