package com.syratec.stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the game database's 3D viewer host (the app's FileLoader.URL_BASE): model, animation and
 * texture files of stubs/web/models/ under /modelviewer/ (format in the app's toon2 ModelLoader), and for
 * its profile pages read by WowHeadProfileDirect, from stubs/web/models/profiles.txt:
 * /profile=&lt;region&gt;.&lt;realm&gt;.&lt;name&gt; gives the profile id of a known name (none for others),
 * /profile=load&amp;id=&lt;id&gt; its appearance.
 */
class Models implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String path = WebStandIn.path(ex);
		if (path.startsWith("/modelviewer/")) {
			File f = new File(WebStandIn.WEB, "models/" + path.substring("/modelviewer/".length()));
			if (!f.isFile()) {
				WebStandIn.notFound(ex);
				return;
			}
			WebStandIn.send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
			return;
		}
		String key = path.substring("/profile=".length()).toLowerCase();
		StringBuilder page = new StringBuilder("<html><body><script>\n");
		for (String line : WebStandIn.read("models/profiles.txt").split("\n")) {
			String[] f = line.split(" ");
			if (line.startsWith("#") || f.length < 8) {
				continue;
			}
			if (key.equals("load&id=" + f[1])) {
				page.append("$.extend(true, g_profiles, {\n hairstyle: ").append(f[2]).append(",\n haircolor: ").append(f[3])
						.append(",\n facetype: ").append(f[4]).append(",\n skincolor: ").append(f[5]).append(",\n features: ")
						.append(f[6]).append(",\n nomodel: ").append(f[7]).append(",\n});\n");
			} else if (key.endsWith("." + f[0].toLowerCase())) {
				page.append("profilah.init({ id: ").append(f[1]).append(" });\n");
			}
		}
		WebStandIn.send(ex, 200, "text/html", page.append("</script></body></html>\n").toString());
	}
}
