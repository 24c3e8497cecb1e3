package standin;

import com.melbevex.gx.ipioffice.model.FileDownloadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileDownloadReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileUploadReq;
import com.melbevex.gx.ipioffice.model.FileUploadResp;
import com.melbevex.gx.ipioffice.net.FileMessageCodec;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileDownloadResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.CloudDrive.Node;
import standin.Enterprise.Contact;

/**
 * Stand-in for the enterprise's file server, at the fileServer address of the main TCP server's
 * 111 answer. Frames are read with the project's FileMessageCodec and written and read with its
 * file-message classes. It keeps the bytes it is sent and serves them back:
 * <ul>
 * <li>chat offline files: a 101 notice is answered (32869) with a resume pointer for each block
 * it lists, where the bytes held of that block end; each 103 chunk is stored after what its block holds and acked (32871,
 * same seq); once every byte is held the sender is told so (32870), as a 102 is answered. A
 * receiver's handshake (32869 with the pointers it wants each block from) gets the bytes as 103
 * chunks, waiting for any the sender has not sent yet, then a 102; an unknown file gets 32872
 * with a failure.</li>
 * <li>cloud-drive files, in the tree of {@link CloudDrive}: 20 creates the file (or finds the one
 * being resumed) and answers 21 with the position to go on from, 46 when the enterprise's quota
 * is full; 22 chunks are appended (23); 24 names a complete file and where to start (25), and 26
 * then streams it as 27 chunks to the end.</li>
 * </ul>
 */
public class FileTcpServer extends TcpStandIn {
    /** The size of the chunks it sends, as the app sends its own. */
    static final int CHUNK = 4096;
    /** How long a receiver's stream waits for bytes the sender has not sent yet. */
    static final long WAIT_MS = 30 * 1000;
    static final int OK = 0, FAILED = 1, QUOTA_FULL = 46;

    /** The messages the app sends, by command. */
    private static final Map<Integer, Supplier<FileUploadBase>> REQUESTS = Map.of(
            101, FileTransactionNoticeReq::new, 102, FileTransactionFinishReq::new,
            103, FileTransactionReq::new, 32869, FileTransactionNoticeResp::new,
            32870, FileTransactionFinishResp::new, 32871, FileTransactionResp::new,
            20, FileUploadNotificationReq::new, 22, FileUploadReq::new,
            24, FileDownloadNotificationReq::new, 26, FileDownloadReq::new);

    /** A chat file: its bytes and how many of each block's have arrived, from the block's start. */
    static final class ChatFile {
        final long length, blockLength;
        final byte[] bytes;
        final long[] held;

        ChatFile(long length, long blockLength) {
            this.length = length;
            this.blockLength = blockLength;
            bytes = new byte[(int) length];
            held = new long[(int) ((length + blockLength - 1) / blockLength)];
        }

        long blockSize(int block) {
            return Math.min(blockLength, length - block * blockLength);
        }

        boolean complete() {
            for (int b = 0; b < held.length; b++) {
                if (held[b] < blockSize(b)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** One connection: its output, the seq of what the server starts, and the cloud downloads it announced. */
    private static final class Link {
        final OutputStream out;
        final Map<Long, Long> downloads = new HashMap<>();
        int seq;

        Link(OutputStream out) {
            this.out = out;
        }

        void send(FileUploadBase message, int seq) throws IOException {
            message.setSeq(seq);
            synchronized (out) {
                out.write(message.writeObject());
                out.flush();
            }
        }

        synchronized int nextSeq() {
            return ++seq;
        }
    }

    private final Enterprise data;
    private final CloudDrive drive;
    private final Map<Long, ChatFile> chatFiles = new HashMap<>();

    public FileTcpServer(StandIns standIns) throws IOException {
        super("file stand-in", StandIns.FILE_PORT);
        data = standIns.enterprise;
        drive = standIns.drive;
        listen();
    }

    @Override
    void serve(Socket socket) throws IOException {
        FileMessageCodec codec = new FileMessageCodec();
        InputStream in = socket.getInputStream();
        Link link = new Link(socket.getOutputStream());
        while (true) {
            byte[] frame = codec.readPacket(in);
            Supplier<FileUploadBase> type = REQUESTS.get(NetBits.getInt(frame, 4));
            if (type != null) {
                FileUploadBase message = type.get();
                message.readObject(NetBits.getBytes(frame, 0, 12), NetBits.getBytes(frame, 12, frame.length - 12));
                handle(link, message, frame);
            }
        }
    }

    private void handle(Link link, FileUploadBase message, byte[] frame) throws IOException {
        switch (message.getCmd()) {
            case 101:
                notice(link, (FileTransactionNoticeReq) message);
                break;
            case 103:
                chunk(link, (FileTransactionReq) message);
                break;
            case 102:
                long sourceId = ((FileTransactionFinishReq) message).getSourceid();
                ChatFile file = chatFile(sourceId);
                link.send(finish(sourceId, file != null && file.complete()), message.getSeq());
                break;
            case 32869:
                handshake(link, (FileTransactionNoticeResp) message);
                break;
            case 20:
                cloudUpload(link, frame, message.getSeq());
                break;
            case 22:
                cloudChunk(link, (FileUploadReq) message);
                break;
            case 24:
                cloudDownload(link, (FileDownloadNotificationReq) message);
                break;
            case 26:
                cloudStream(link, (FileDownloadReq) message);
                break;
            default:
                // the receiver's acks (32871) and its answer to the 102 (32870) need nothing
        }
    }

    private ChatFile chatFile(long sourceId) {
        synchronized (chatFiles) {
            return chatFiles.get(sourceId);
        }
    }

    private static FileTransactionFinishResp finish(long sourceId, boolean complete) {
        FileTransactionFinishResp resp = new FileTransactionFinishResp();
        resp.setSourceid(sourceId);
        resp.setResult(complete ? OK : FAILED);
        return resp;
    }

    /** 101: a file kept under its source id; a notice with another length or block length starts it anew. */
    private void notice(Link link, FileTransactionNoticeReq req) throws IOException {
        FileTransactionNoticeResp resp = new FileTransactionNoticeResp();
        resp.setSourceid(req.getSourceid());
        resp.setConversationId(req.getConversationId());
        long length = req.getFileLength(), blockLength = req.getBlockLength();
        if (length <= 0 || blockLength <= 0 || length > Integer.MAX_VALUE - 8) {
            resp.setResult(FAILED);
            link.send(resp, req.getSeq());
            return;
        }
        ChatFile file;
        synchronized (chatFiles) {
            file = chatFiles.get(req.getSourceid());
            if (file == null || file.length != length || file.blockLength != blockLength) {
                file = new ChatFile(length, blockLength);
                chatFiles.put(req.getSourceid(), file);
            }
        }
        // as the app's own receiver answers (LanFileSocketHandler): a pointer for each block the
        // notice lists, which UploadTask counts on; here it is where the bytes held of it end
        List<FileTransPointer> pointers = new ArrayList<>();
        synchronized (file) {
            for (FileTransPointer asked : req.getList()) {
                int b = asked.getBlockId();
                if (b >= 0 && b < file.held.length) {
                    FileTransPointer pointer = new FileTransPointer();
                    pointer.setBlockId(b);
                    pointer.setUploadPointer(b * blockLength + file.held[b]);
                    pointers.add(pointer);
                }
            }
        }
        resp.setResult(OK);
        resp.setBlockLength(blockLength);
        resp.setBlockCount(pointers.size());
        resp.setList(pointers);
        link.send(resp, req.getSeq());
    }

    /** 103: the chunk goes after what its block holds. */
    private void chunk(Link link, FileTransactionReq req) throws IOException {
        ChatFile file = chatFile(req.getSourceid());
        int block = req.getBlockId();
        byte[] bytes = req.getFiledata();
        boolean stored = false, complete = false;
        if (file != null) {
            synchronized (file) {
                if (block >= 0 && block < file.held.length && bytes.length > 0
                        && file.held[block] + bytes.length <= file.blockSize(block)) {
                    System.arraycopy(bytes, 0, file.bytes, (int) (block * file.blockLength + file.held[block]), bytes.length);
                    file.held[block] += bytes.length;
                    stored = true;
                    complete = file.complete();
                    file.notifyAll();
                }
            }
        }
        FileTransactionResp resp = new FileTransactionResp();
        resp.setSourceid(req.getSourceid());
        resp.setBlockId(block);
        resp.setResult(stored ? OK : FAILED);
        link.send(resp, req.getSeq());
        if (complete) {
            link.send(finish(req.getSourceid(), true), link.nextSeq());
        }
    }

    /** A receiver's 32869: the blocks it asks for, streamed on their own thread so that its acks are read meanwhile. */
    private void handshake(Link link, FileTransactionNoticeResp req) throws IOException {
        ChatFile file = chatFile(req.getSourceid());
        if (file == null) {
            FileDownloadResp resp = new FileDownloadResp();
            resp.setSourceid(req.getSourceid());
            resp.setResult(FAILED);
            link.send(resp, req.getSeq());
            return;
        }
        StandIns.daemon("file stand-in stream", () -> stream(link, req.getSourceid(), file, req.getList()));
    }

    private void stream(Link link, long sourceId, ChatFile file, List<FileTransPointer> from) {
        try {
            for (FileTransPointer pointer : from) {
                int block = pointer.getBlockId();
                // the receiver's pointers are offsets in the file (it writes them as upload pointers)
                long at = block >= 0 && block < file.held.length ? pointer.getDownLoadPointer() - block * file.blockLength : -1;
                while (at >= 0 && at < file.blockSize(block)) {
                    byte[] bytes;
                    synchronized (file) {
                        long until = System.currentTimeMillis() + WAIT_MS;
                        while (file.held[block] <= at && System.currentTimeMillis() < until) {
                            file.wait(Math.max(1, until - System.currentTimeMillis()));
                        }
                        if (file.held[block] <= at) {
                            return;
                        }
                        int start = (int) (block * file.blockLength + at);
                        bytes = Arrays.copyOfRange(file.bytes, start, start + (int) Math.min(CHUNK, file.held[block] - at));
                    }
                    FileTransactionReq chunk = new FileTransactionReq();
                    chunk.setSourceid(sourceId);
                    chunk.setBlockId(block);
                    chunk.setFiledata(bytes);
                    link.send(chunk, link.nextSeq());
                    at += bytes.length;
                }
            }
            FileTransactionFinishReq done = new FileTransactionFinishReq();
            done.setSourceid(sourceId);
            link.send(done, link.nextSeq());
        } catch (IOException | InterruptedException e) {
            // the receiver went away
        }
    }

    /** 20, whose body the app's class does not read: eId, fileId, fileLength, fileUrl, filePath, contactId, parentId, saveType. */
    private void cloudUpload(Link link, byte[] frame, int seq) throws IOException {
        byte[] body = NetBits.getBytes(frame, 12, frame.length - 12);
        OffSet at = new OffSet(0);
        int entId = NetBits.getInt(body, at);
        long fileId = NetBits.getLong(body, at), length = NetBits.getLong(body, at);
        String url = NetBits.getString_MaxLen(body, at, 500, (byte) 0);
        NetBits.getString_MaxLen(body, at, 250, (byte) 0);
        long contactId = NetBits.getLong(body, at), parentId = NetBits.getLong(body, at);
        int saveType = NetBits.getInt(body, at);
        FileUploadNotificationResp resp = new FileUploadNotificationResp();
        resp.setContactId(contactId);
        resp.setResult(FAILED);
        synchronized (drive) {
            Contact c;
            synchronized (data) {
                c = data.contact(entId, contactId);
            }
            Node file = c == null ? null : drive.node(c, fileId);
            if (file != null && !file.folder && file.createuserId == contactId && file.fileLength == length) {
                resp.setResult(OK);
            } else if (c != null && CloudDrive.writable(c, saveType) && drive.isFolder(c, saveType, parentId)
                    && length > 0 && length < Integer.MAX_VALUE - 8 && url != null && !url.isEmpty()) {
                if (drive.fits(c, length)) {
                    file = drive.add(c, saveType, parentId, url.substring(url.lastIndexOf('/') + 1), false, length);
                    resp.setResult(OK);
                } else {
                    resp.setResult(QUOTA_FULL);
                }
            }
            if (resp.getResult() == OK) {
                resp.setFileId(file.id);
                resp.setPosition(file.received);
            }
        }
        link.send(resp, seq);
    }

    private void cloudChunk(Link link, FileUploadReq req) throws IOException {
        FileUploadResp resp = new FileUploadResp();
        resp.setFileId(req.getFileId());
        resp.setContactId(req.getContactId());
        synchronized (drive) {
            resp.setResult(drive.append(req.getFileId(), req.getContactId(), req.getFileData()) ? OK : FAILED);
        }
        link.send(resp, req.getSeq());
    }

    /** 24: a complete file the contact sees, from the pointer on. */
    private void cloudDownload(Link link, FileDownloadNotificationReq req) throws IOException {
        FileDownloadNotificationResp resp = new FileDownloadNotificationResp();
        resp.setFileId(req.getFileId());
        resp.setContactId(req.getContactId());
        resp.setResult(FAILED);
        synchronized (drive) {
            Contact c;
            synchronized (data) {
                c = data.contact(req.geteId(), req.getContactId());
            }
            Node file = c == null ? null : drive.node(c, req.getFileId());
            if (file != null && !file.folder && CloudDrive.complete(file)
                    && req.getPointer() >= 0 && req.getPointer() <= file.fileLength) {
                link.downloads.put(file.id, req.getPointer());
                resp.setResult(OK);
            }
        }
        link.send(resp, req.getSeq());
    }

    /** 26: the file announced by a 24 on this connection, as 27 chunks to its end. */
    private void cloudStream(Link link, FileDownloadReq req) throws IOException {
        Long from = link.downloads.remove(req.getFileId());
        byte[] bytes = null;
        synchronized (drive) {
            Node file = from == null ? null : drive.nodes.get(req.getFileId());
            if (file != null) {
                bytes = file.bytes;
            }
        }
        long at = bytes == null ? 0 : from;
        do {
            com.melbevex.gx.ipioffice.model.FileDownloadResp chunk = new com.melbevex.gx.ipioffice.model.FileDownloadResp();
            chunk.setFileId(req.getFileId());
            chunk.setContactId(req.getContactId());
            chunk.setResult(bytes == null ? FAILED : OK);
            chunk.setFileData(bytes == null ? new byte[0] : Arrays.copyOfRange(bytes, (int) at, (int) Math.min(bytes.length, at + CHUNK)));
            synchronized (drive) { // each chunk goes while the drive is free, as an upload's parts are taken
                link.send(chunk, link.nextSeq());
            }
            at += CHUNK;
        } while (bytes != null && at < bytes.length);
    }
}
