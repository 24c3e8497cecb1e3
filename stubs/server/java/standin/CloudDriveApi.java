package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.CloudDrive.Node;
import standin.Enterprise.Contact;

/**
 * Stand-in for the cloud drive's web API at the fileJettyServer address (/yun on the web server):
 * the app posts JSON with the interface in "inter" and its SSO token in the header
 * "net-disk-token"; a token that was never issued or is stale gets code 399, which makes the app
 * renew it and ask again (HttpUtil.postXmlWithTokenRelogin). fileList, fileAdd, fileDelete,
 * fileRename, fileMove and fileSearch work on the tree of {@link CloudDrive}, the one the file
 * server's uploads go into. Answers are {"code":"200","msg":..} with "datas" (the app's
 * MyFileInfo fields; a file whose upload stopped short is listed as paused, uploadStatus 3) or
 * "id"; "100" is an empty folder, "300" a request that cannot be done.
 */
public class CloudDriveApi implements Closeable {
    /** Search results on each page (fileSearch's "pageSize" is the page number). */
    static final int PAGE = 10;

    private final StandIns standIns;

    public CloudDriveApi(StandIns standIns) {
        this.standIns = standIns;
        standIns.web.createContext("/yun", this::serve);
    }

    @Override
    public void close() {
        standIns.web.removeContext("/yun");
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        Contact c = standIns.enterprise.contactOfSsoToken(exchange.getRequestHeaders().getFirst("net-disk-token"));
        if (c == null) {
            answer = result("399", "登录已失效");
        } else {
            try {
                JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (standIns.drive) {
                    answer = handle(standIns.drive, c, req);
                }
            } catch (RuntimeException e) {
                answer = result("300", "请求有误");
            }
        }
        StandIns.reply(exchange, "application/json", answer.toJSONString());
    }

    static JSONObject result(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static JSONObject handle(CloudDrive drive, Contact c, JSONObject req) {
        int saveType = req.getIntValue("saveType");
        String inter = String.valueOf(req.getString("inter"));
        if (!inter.equals("fileList") && !inter.equals("fileSearch") && !CloudDrive.writable(c, saveType)) {
            return result("300", "没有修改共享文件的权限");
        }
        switch (inter) {
            case "fileList":
                long folder = req.getLongValue("fileId");
                if (!drive.isFolder(c, saveType, folder)) {
                    return result("300", "文件夹不存在");
                }
                List<Node> list = drive.children(c, saveType, folder);
                CloudDrive.sort(list, req.getIntValue("sortType"));
                return list.isEmpty() ? result("100", "暂无文件") : files(drive, list);
            case "fileAdd":
                long parentId = req.getLongValue("parentId");
                String name = req.getString("fileName");
                if (name == null || name.trim().isEmpty() || name.contains("/") || !drive.isFolder(c, saveType, parentId)) {
                    return result("300", "文件夹名称有误");
                }
                if (drive.child(c, saveType, parentId, name) != null) {
                    return result("300", "该文件夹已存在");
                }
                JSONObject added = result("200", "创建成功");
                added.put("id", drive.add(c, saveType, parentId, name, true, 0).id);
                return added;
            case "fileDelete":
                List<Node> deleted = nodes(drive, c, saveType, req.getJSONArray("params"));
                if (deleted == null) {
                    return result("300", "文件不存在");
                }
                deleted.forEach(drive::delete);
                return result("200", "删除成功");
            case "fileRename":
                return rename(drive, c, req);
            case "fileMove":
                List<Node> moved = nodes(drive, c, saveType, req.getJSONArray("params"));
                long to = req.getLongValue("newParentId");
                if (moved == null || !drive.isFolder(c, saveType, to)) {
                    return result("300", "文件不存在");
                }
                for (Node n : moved) {
                    if (drive.within(to, n) || n.parentId != to && drive.child(c, saveType, to, n.fileName) != null) {
                        return result("300", "目标文件夹中已有“" + n.fileName + "”或是它自己");
                    }
                }
                moved.forEach(n -> n.parentId = to);
                return result("200", "移动成功");
            case "fileSearch":
                return search(drive, c, req);
            default:
                return result("300", "未知接口");
        }
    }

    /** The nodes named by "id" in params, all seen by the contact in that part of the drive; null if one is not. */
    private static List<Node> nodes(CloudDrive drive, Contact c, int saveType, JSONArray params) {
        List<Node> list = new ArrayList<>();
        for (int i = 0; params != null && i < params.size(); i++) {
            Node n = drive.node(c, params.getJSONObject(i).getLongValue("id"));
            if (n == null || n.saveType != saveType) {
                return null;
            }
            list.add(n);
        }
        return list.isEmpty() ? null : list;
    }

    /** The new name is the last part of "fileUrl", which keeps a file's extension ("newName" drops it). */
    private static JSONObject rename(CloudDrive drive, Contact c, JSONObject req) {
        Node n = drive.node(c, req.getLongValue("id"));
        String url = req.getString("fileUrl");
        String name = url == null ? req.getString("newName") : url.substring(url.lastIndexOf('/') + 1);
        if (n == null || name == null || name.trim().isEmpty()) {
            return result("300", "文件不存在");
        }
        Node same = drive.child(c, n.saveType, n.parentId, name);
        if (same != null && same != n) {
            return result("300", "该文件名已存在");
        }
        n.fileName = name;
        return result("200", "重命名成功");
    }

    /** By name (searchType 0) or by who uploaded (1), across that part of the drive, a page at a time. */
    private static JSONObject search(CloudDrive drive, Contact c, JSONObject req) {
        String word = String.valueOf(req.getString("fileName"));
        boolean byUploader = req.getIntValue("searchType") == 1;
        List<Node> found = new ArrayList<>();
        for (Node n : drive.all(c, req.getIntValue("saveType"))) {
            if ((byUploader ? n.createuserName : n.fileName).contains(word)) {
                found.add(n);
            }
        }
        CloudDrive.sort(found, req.getIntValue("sortType"));
        int from = Math.max(0, req.getIntValue("pageSize") - 1) * PAGE;
        return files(drive, found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size())));
    }

    private static JSONObject files(CloudDrive drive, List<Node> list) {
        JSONArray datas = new JSONArray();
        for (Node n : list) {
            JSONObject item = (JSONObject) JSON.toJSON(n);
            // the path with the name, as the app sends it (the search screen takes the folder from it)
            String above = drive.folderPath(n);
            item.put("fileUrl", above.isEmpty() ? n.fileName : above + "/" + n.fileName);
            // an upload that stopped is listed as paused, with how far it got (the app reads a
            // complete file's "position" as how much of it it has downloaded)
            boolean complete = CloudDrive.complete(n);
            item.put("uploadStatus", complete ? 1 : 3);
            item.put("position", complete ? 0 : n.received);
            datas.add(item);
        }
        JSONObject answer = result("200", "成功");
        answer.put("datas", datas);
        return answer;
    }
}
