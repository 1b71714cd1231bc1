#!/usr/bin/env python3
"""Stand-in for the WordPress site: its REST API from posts.json and images/. Argument: [PORT]."""
import html
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
with open(os.path.join(HERE, "posts.json"), encoding="utf-8") as f:
    DATA = json.loads(f.read().replace("{site}", f"http://localhost:{PORT}/"))
POSTS, COMMENTS = DATA["posts"], DATA["comments"]
NO_ROUTE = 404, "rest_no_route", "No route was found matching the URL and request method."


def ids(value):
    return {int(i) for i in value.replace(" ", "").split(",") if i}


class Site(BaseHTTPRequestHandler):

    def answer(self, status, body, kind="application/json; charset=UTF-8"):
        body = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.end_headers()
        self.wfile.write(body)

    def error(self, status, code, message):
        self.answer(status, {"code": code, "message": message, "data": {"status": status}})

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path.rstrip("/"), {k: v[-1] for k, v in parse_qs(url.query).items()}
        image = os.path.join(HERE, "images", os.path.basename(path))
        if path.startswith("/images/") and os.path.isfile(image):
            with open(image, "rb") as f:
                return self.answer(200, f.read(), "image/png")
        if path == "/wp-json/wp/v2/posts":
            posts = [p for p in POSTS if query.get("slug", p["slug"]) == p["slug"]
                     and (not query.get("categories") or ids(query["categories"]) & set(p["categories"]))
                     and p["id"] not in ids(query.get("exclude", ""))]
            return self.answer(200, posts[:int(query.get("per_page", 10))])
        if path.startswith("/wp-json/wp/v2/posts/"):
            post = [p for p in POSTS if str(p["id"]) == path.rsplit("/", 1)[1]]
            return self.answer(200, post[0]) if post else self.error(404, "rest_post_invalid_id", "Invalid post ID.")
        if path == "/wp-json/wp/v2/comments":
            return self.answer(200, [c for c in COMMENTS[::-1] if c["post"] in ids(query.get("post", str(c["post"])))])
        self.error(*NO_ROUTE)

    def do_POST(self):
        form = {k: v[-1].strip() for k, v in parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode()).items()}
        post = [p["id"] for p in POSTS if str(p["id"]) == form.get("post")]
        if urlsplit(self.path).path.rstrip("/") != "/wp-json/wp/v2/comments":
            self.error(*NO_ROUTE)
        elif not post:
            self.error(400, "rest_comment_invalid_post_id", "Invalid post ID.")
        elif not form.get("author_name") or not form.get("author_email"):
            self.error(400, "rest_comment_author_data_required", "Creating a comment requires valid author name and email values.")
        elif not form.get("content"):
            self.error(400, "rest_comment_content_invalid", "Invalid comment content.")
        else:
            COMMENTS.append({"id": len(COMMENTS) + 1, "post": post[0], "date": time.strftime("%Y-%m-%dT%H:%M:%S"),
                             "author_name": form["author_name"], "content": {"rendered": f"<p>{html.escape(form['content'])}</p>\n"}})
            self.answer(201, COMMENTS[-1])


if __name__ == "__main__":
    server = ThreadingHTTPServer(("localhost", PORT), Site)
    print(f"WordPress stand-in on http://localhost:{PORT}/", flush=True)
    server.serve_forever()
