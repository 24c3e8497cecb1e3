package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Enterprise.Contact;
import standin.Enterprise.Ent;

/**
 * Stand-in data of the enterprise cloud drive, shared by the file server (the bytes, commands 20
 * to 27) and the cloud-drive web API (the folder tree): each enterprise's shared files (saveType
 * 1, changed only with the enterprise's permission 1102) and each contact's own files (saveType
 * 0), kept in memory. Folders have no length (the app tells them by that) and may have a
 * password, which the app checks itself. Callers hold its lock while they use it.
 */
public class CloudDrive {
    static final int MINE = 0, SHARED = 1;

    /** A file or folder. */
    public static class Node {
        public long id, parentId, entId, ownerId, createuserId, fileLength;
        public int saveType;
        public String fileName, filePwd, createTime, createuserName;
        boolean folder;
        /** what has arrived of a file's bytes */
        byte[] bytes = new byte[0];
        long received;
    }

    final Map<Long, Node> nodes = new LinkedHashMap<>();
    private final Map<Long, Long> quotas = new LinkedHashMap<>();
    private long lastId;

    /** The drive with each enterprise's shared folders of standin/enterprise.json, made by its first account. */
    CloudDrive(Enterprise data) {
        for (Ent ent : data.enterprises) {
            quotas.put(ent.entId, ent.driveQuota);
            Contact admin = ent.contacts.get(0);
            for (Enterprise.Folder f : ent.sharedFolders) {
                add(admin, SHARED, 0, f.name, true, 0).filePwd = f.password;
            }
        }
    }

    /** Whether the contact sees the node: his own files, or his enterprise's shared ones. */
    static boolean visible(Node n, Contact c) {
        return n.entId == c.ent.entId && (n.saveType == SHARED || n.ownerId == c.contactId);
    }

    /** Whether the contact may change that part of the drive. */
    static boolean writable(Contact c, int saveType) {
        return saveType == MINE || ("," + c.ent.cloudPermissions + ",").contains(",1102,");
    }

    Node node(Contact c, long id) {
        Node n = nodes.get(id);
        return n != null && visible(n, c) ? n : null;
    }

    /** The folder a list or an upload goes into: 0 is the top of the contact's part of the drive. */
    boolean isFolder(Contact c, int saveType, long id) {
        Node n = node(c, id);
        return id == 0 || n != null && n.folder && n.saveType == saveType;
    }

    List<Node> children(Contact c, int saveType, long parentId) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.parentId == parentId && n.saveType == saveType && visible(n, c)) {
                list.add(n);
            }
        }
        return list;
    }

    Node child(Contact c, int saveType, long parentId, String name) {
        for (Node n : children(c, saveType, parentId)) {
            if (n.fileName.equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** The folder path above the node, as the app shows and sends it ("" at the top). */
    String folderPath(Node n) {
        Node parent = nodes.get(n.parentId);
        if (parent == null) {
            return "";
        }
        String above = folderPath(parent);
        return above.isEmpty() ? parent.fileName : above + "/" + parent.fileName;
    }

    /** Folders first, then newest first (sortType 0) or by name (1). */
    static void sort(List<Node> list, int sortType) {
        Comparator<Node> order = Comparator.comparing(n -> !n.folder);
        list.sort(order.thenComparing(sortType == 1 ? Comparator.comparing((Node n) -> n.fileName)
                : Comparator.comparing((Node n) -> -n.id)));
    }

    Node add(Contact c, int saveType, long parentId, String name, boolean folder, long length) {
        Node n = new Node();
        n.id = ++lastId;
        n.parentId = parentId;
        n.entId = c.ent.entId;
        n.ownerId = saveType == MINE ? c.contactId : 0;
        n.saveType = saveType;
        n.fileName = name;
        n.folder = folder;
        n.fileLength = length;
        n.createuserId = c.contactId;
        n.createuserName = c.name;
        n.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        nodes.put(n.id, n);
        return n;
    }

    /** Gives the enterprise's shared folders of that name a new password, as its administrator does. */
    public synchronized void setPassword(long entId, String name, String password) {
        for (Node n : nodes.values()) {
            if (n.entId == entId && n.saveType == SHARED && n.folder && n.fileName.equals(name)) {
                n.filePwd = password;
            }
        }
    }

    /** Whether a new file of that length fits in the enterprise's quota. */
    boolean fits(Contact c, long length) {
        long used = length;
        for (Node n : nodes.values()) {
            used += n.entId == c.ent.entId ? n.fileLength : 0;
        }
        return used <= quotas.getOrDefault(c.ent.entId, 0L);
    }

    /** Takes the next bytes of a file being uploaded by its creator; false when they do not belong there. */
    boolean append(long fileId, long contactId, byte[] data) {
        Node n = nodes.get(fileId);
        if (n == null || n.folder || n.createuserId != contactId || n.received + data.length > n.fileLength) {
            return false;
        }
        if (n.bytes.length < n.fileLength) {
            n.bytes = Arrays.copyOf(n.bytes, (int) n.fileLength);
        }
        System.arraycopy(data, 0, n.bytes, (int) n.received, data.length);
        n.received += data.length;
        return true;
    }

    static boolean complete(Node n) {
        return n.folder || n.received == n.fileLength;
    }

    /** Removes the node and, for a folder, all it holds. */
    void delete(Node n) {
        for (Node child : new ArrayList<>(nodes.values())) {
            if (child.parentId == n.id && child.entId == n.entId) {
                delete(child);
            }
        }
        nodes.remove(n.id);
    }

    /** Whether the folder with that id is the node or lies inside it. */
    boolean within(long folderId, Node n) {
        for (Node f = nodes.get(folderId); f != null; f = nodes.get(f.parentId)) {
            if (f == n) {
                return true;
            }
        }
        return false;
    }

    /** The contact's files and folders of that part of the drive, in order of creation. */
    List<Node> all(Contact c, int saveType) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.saveType == saveType && visible(n, c)) {
                list.add(n);
            }
        }
        return list;
    }
}
