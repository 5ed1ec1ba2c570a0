#!/usr/bin/env python3
"""Pullit stand-in server: one small process for tests and local runs, in place of the hosted services.

Start: python3 stubs/server.py --port N [--version X] [--quota]   (binds 127.0.0.1; prints "listening on N";
--port 0 picks a free port and prints it). Standard library only; everything is kept in memory.

What each part replaces:
- /auth/v1/*  Supabase's sign-in service (GoTrue), as supabase-kt's Auth plugin calls it: sign-up (confirmed at
  once, answers a session), password sign-in, token refresh, sign-out, password recovery, get and update the user
  (update merges `data` into user_metadata). Errors use GoTrue's shape: {"code", "error_code", "msg"}.
- /rest/v1/*  Supabase's REST database (PostgREST), as supabase-kt's Postgrest plugin calls it: the tables recipes,
  cookbooks, cookbook_recipes, meal_plan_items and grocery_items; select (all columns) with eq filters, insert and
  upsert by primary key (id; cookbook_id+recipe_id for cookbook_recipes; `Prefer: resolution=merge-duplicates`),
  delete with eq filters, and rpc/delete_user (removes the caller's rows and account). A signed-in caller sees and
  deletes only its own rows (user_id, or the cookbook's owner for cookbook_recipes), as row-level security would;
  any apikey is accepted. A column that an upsert lists (`columns=`) but a row leaves out goes back to its default:
  the key is dropped, so the client's own default applies when it reads the row again.
- /api/*      the app's own backend: GET /api/public/recipes/{id} (a recipe from the recipes table, as PublicRecipeDTO),
  GET /api/version ({"android": --version}), GET /api/images/{name}.png (a small generated picture), and stand-ins for
  the AI calls whose answers are computed from the request: POST /api/import/{link,text,photo}, /api/suggest,
  /api/recognize-ingredients, /api/categorize-grocery. With --quota each AI call answers 429 {"error":"QUOTA_EXCEEDED"}.
"""
import argparse, base64, colorsys, hashlib, json, re, secrets, struct, sys, threading, time, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

OPTS = argparse.Namespace(version="1.3.0", quota=False)
LOCK = threading.RLock()
USERS = {}        # user id -> {"id", "email", "password", "meta", "created_at", "updated_at"}
ACCESS = {}       # access token -> (user id, expiry epoch seconds)
REFRESH = {}      # refresh token -> user id
TABLES = {name: {} for name in ("recipes", "cookbooks", "cookbook_recipes", "meal_plan_items", "grocery_items")}
KEYS = {"cookbook_recipes": ("cookbook_id", "recipe_id")}
NOT_FILTERS = {"select", "columns", "on_conflict", "order", "limit", "offset"}
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
TOKEN_LIFETIME = 3600


class Reply(Exception):
    """Raised anywhere in a handler to answer with this status and JSON body."""
    def __init__(self, status, body=None):
        super().__init__(status)
        self.status, self.body = status, body


iso = lambda t: time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(t))
auth_error = lambda status, code, msg: Reply(status, {"code": status, "error_code": code, "msg": msg})
rest_error = lambda status, code, msg: Reply(status, {"code": code, "message": msg, "details": None, "hint": None})


# ---------- auth (GoTrue stand-in) ----------

def user_json(u):
    return {"id": u["id"], "aud": "authenticated", "role": "authenticated", "email": u["email"], "phone": "",
            "email_confirmed_at": iso(u["created_at"]), "confirmed_at": iso(u["created_at"]),
            "last_sign_in_at": iso(u.get("last_sign_in_at", u["created_at"])),
            "app_metadata": {"provider": "email", "providers": ["email"]}, "user_metadata": u["meta"],
            "identities": [], "created_at": iso(u["created_at"]), "updated_at": iso(u["updated_at"]),
            "is_anonymous": False}


def new_session(u):
    """Issues a fresh access/refresh token pair; the access token looks like a JWT (unsigned claims + random tail)."""
    now = int(time.time())
    u["last_sign_in_at"] = now
    b64 = lambda d: base64.urlsafe_b64encode(json.dumps(d, separators=(",", ":")).encode()).rstrip(b"=").decode()
    access = ".".join([b64({"alg": "HS256", "typ": "JWT"}),
                       b64({"sub": u["id"], "email": u["email"], "role": "authenticated", "aud": "authenticated",
                            "iat": now, "exp": now + TOKEN_LIFETIME, "session_id": str(uuid.uuid4())}),
                       secrets.token_urlsafe(24)])
    refresh = secrets.token_urlsafe(18)
    ACCESS[access] = (u["id"], now + TOKEN_LIFETIME)
    REFRESH[refresh] = u["id"]
    return {"access_token": access, "token_type": "bearer", "expires_in": TOKEN_LIFETIME,
            "expires_at": now + TOKEN_LIFETIME, "refresh_token": refresh, "user": user_json(u)}


def check_email(email):
    if not isinstance(email, str) or not EMAIL_RE.match(email.strip()):
        raise auth_error(400, "validation_failed", "Unable to validate email address: invalid format")
    return email.strip().lower()


def find_user(email):
    return next((u for u in USERS.values() if u["email"] == email), None)


def drop_tokens(uid, token=None):
    for store in (ACCESS, REFRESH):
        for k, v in list(store.items()):
            if (v[0] if isinstance(v, tuple) else v) == uid and (token is None or k == token):
                del store[k]


def handle_auth(h, method, path, query, body):
    if method == "POST" and path == "signup":
        email = check_email(body.get("email"))
        if not isinstance(body.get("password"), str) or len(body["password"]) < 6:
            raise Reply(422, {"code": 422, "error_code": "weak_password", "weak_password": {"reasons": ["length"]},
                              "msg": "Password should be at least 6 characters."})
        if find_user(email):
            raise auth_error(422, "user_already_exists", "User already registered")
        uid, now = str(uuid.uuid4()), int(time.time())
        meta = dict(body.get("data") or {})
        meta.update({"email": email, "email_verified": True, "phone_verified": False, "sub": uid})
        USERS[uid] = {"id": uid, "email": email, "password": body["password"], "meta": meta,
                      "created_at": now, "updated_at": now}
        return 200, new_session(USERS[uid])
    if method == "POST" and path == "token":
        grant = query.get("grant_type")
        if grant == "password":
            u = find_user(str(body.get("email", "")).strip().lower())
            if not u or u["password"] != body.get("password"):
                raise Reply(400, {"error": "invalid_grant", "error_description": "Invalid login credentials",
                                  "error_code": "invalid_credentials"})
            return 200, new_session(u)
        if grant == "refresh_token":
            uid = REFRESH.pop(str(body.get("refresh_token")), None)
            if uid not in USERS:
                raise auth_error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            return 200, new_session(USERS[uid])
        raise auth_error(400, "validation_failed", "unsupported_grant_type")
    if method == "POST" and path == "recover":
        check_email(body.get("email"))
        return 200, {}
    if method == "POST" and path == "logout":
        token = h.bearer()
        uid = ACCESS.get(token, (None,))[0]
        if uid:
            drop_tokens(uid, None if query.get("scope", "global") == "global" else token)
        return 204, None
    if path == "user" and method in ("GET", "PUT"):
        u = h.require_user()
        if method == "PUT" and isinstance(body.get("data"), dict):
            u["meta"].update(body["data"])
            u["updated_at"] = int(time.time())
        return 200, user_json(u)
    raise auth_error(404, "not_found", "Not found")


# ---------- REST database (PostgREST stand-in) ----------

def as_text(v):
    return "null" if v is None else ("true" if v is True else "false" if v is False else
                                     json.dumps(v) if isinstance(v, (dict, list)) else str(v))


def parse_filters(query_pairs):
    filters = []
    for col, expr in query_pairs:
        if col in NOT_FILTERS:
            continue
        op, _, value = expr.partition(".")
        if op != "eq":
            raise rest_error(400, "PGRST100", f'"failed to parse filter ({col}={expr})"')
        filters.append((col, value.strip('"')))
    return filters


def visible(table, row, uid):
    """Row-level security for a signed-in caller; an anonymous caller (apikey only) is not restricted."""
    if uid is None:
        return True
    if table == "cookbook_recipes":
        book = TABLES["cookbooks"].get((row.get("cookbook_id"),))
        return book is not None and book.get("user_id") == uid
    return row.get("user_id") == uid


def matching(table, filters, uid):
    return [(k, r) for k, r in TABLES[table].items()
            if visible(table, r, uid) and all(as_text(r.get(c)) == v for c, v in filters)]


def delete_user(uid):
    books = {r.get("id") for r in TABLES["cookbooks"].values() if r.get("user_id") == uid}
    for table, rows in TABLES.items():
        for k, r in list(rows.items()):
            if r.get("user_id") == uid or (table == "cookbook_recipes" and r.get("cookbook_id") in books):
                del rows[k]
    USERS.pop(uid, None)
    drop_tokens(uid)


def handle_rest(h, method, path, pairs, body):
    query = dict(pairs)
    uid = h.user_id()
    if path.startswith("rpc/"):
        if path != "rpc/delete_user" or method not in ("POST", "GET"):
            raise rest_error(404, "PGRST202", f"Could not find the function public.{path[4:]} in the schema cache")
        if uid is None:
            raise rest_error(401, "PGRST301", "JWT is missing or invalid")
        delete_user(uid)
        return 204, None
    table = path
    if table not in TABLES:
        raise rest_error(404, "42P01", f'relation "public.{table}" does not exist')
    prefer = ",".join(h.headers.get_all("Prefer") or [])
    representation = "return=representation" in prefer
    keys = KEYS.get(table, ("id",))
    if method == "GET":
        return 200, [r for _, r in matching(table, parse_filters(pairs), uid)]
    if method == "DELETE":
        gone = matching(table, parse_filters(pairs), uid)
        for k, _ in gone:
            del TABLES[table][k]
        return (200, [r for _, r in gone]) if representation else (204, None)
    if method != "POST":
        raise rest_error(405, "PGRST117", f"Unsupported HTTP method: {method}")
    items = body if isinstance(body, list) else [body] if isinstance(body, dict) else None
    if items is None or not all(isinstance(i, dict) for i in items):
        raise rest_error(400, "PGRST102", "Empty or invalid json")
    listed = [c for c in query.get("columns", "").split(",") if c] or sorted({c for i in items for c in i})
    items = [dict(i, id=i.get("id") or str(uuid.uuid4())) if keys == ("id",) else i for i in items]
    key_of = lambda row: tuple(row.get(c) for c in keys)
    if "resolution=merge-duplicates" not in prefer and any(key_of(i) in TABLES[table] for i in items):
        raise rest_error(409, "23505", f'duplicate key value violates unique constraint "{table}_pkey"')
    written = []
    for item in items:
        row = TABLES[table].setdefault(key_of(item), {})
        row.update({c: item[c] for c in listed if c in item})
        for c in [c for c in listed if c not in item]:
            row.pop(c, None)
        written.append(row)
    return 201, (written if representation else None)


# ---------- the app's backend ----------

DISHES = ["Stir-fry", "Salad", "Soup", "Omelette", "Pasta", "Stew", "Curry"]
STOPWORDS = {"recipe", "recipes", "easy", "best", "how", "to", "make", "the", "a", "an", "with", "and", "of", "for",
             "homemade", "simple", "quick", "my", "in", "on", "www", "html", "index"}
COLOUR_FOODS = {"red": "tomato", "orange": "carrot", "yellow": "corn", "green": "lettuce", "brown": "mushroom",
                "white": "onion", "grey": "potato", "black": "black beans", "blue": "blueberries", "purple": "eggplant"}
GROCERY_WORDS = [
    ("Produce", "apple banana tomato lettuce onion garlic carrot potato lemon lime spinach cucumber basil cilantro "
                "ginger mushroom fruit vegetable berry berries corn cabbage broccoli scallion celery avocado orange "
                "eggplant herb parsley zucchini 番茄 西红柿 土豆 洋葱 大蒜 胡萝卜 生菜 蔬菜 水果 "
                "苹果 香蕉 葱 姜"),
    ("Dairy", "milk cheese butter yogurt yoghurt cream egg eggs 牛奶 奶酪 黄油 酸奶 鸡蛋 蛋"),
    ("Meat", "chicken beef pork lamb bacon sausage fish salmon shrimp turkey ham tuna steak mince "
             "鸡 牛肉 猪肉 羊肉 鱼 虾 肉"),
    ("Bakery", "bread bun buns bagel tortilla croissant baguette roll cake muffin toast 面包 蛋糕 馒头"),
    ("Pantry", "rice flour sugar salt oil pasta noodle noodles sauce vinegar bean beans spice honey stock broth cereal "
               "oat oats soy pepper ketchup mustard 米 面粉 糖 盐 油 酱油 醋 面条 豆"),
]


def png(w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def png_pixels(data):
    """Decodes a plain 8-bit, non-interlaced PNG (grey, RGB, grey+alpha, RGBA) into a sample of RGB pixels."""
    if data[:8] != b"\x89PNG\r\n\x1a\n":
        return None
    pos, idat, head = 8, b"", None
    while pos + 8 <= len(data):
        n, kind = struct.unpack(">I4s", data[pos:pos + 8])
        if kind == b"IHDR":
            head = struct.unpack(">IIBBBBB", data[pos + 8:pos + 21])
        elif kind == b"IDAT":
            idat += data[pos + 8:pos + 8 + n]
        pos += 12 + n
    if not head or head[2] != 8 or head[6] or head[3] not in (0, 2, 4, 6) or head[0] * head[1] > 1_000_000:
        return None
    w, h, bpp = head[0], head[1], {0: 1, 2: 3, 4: 2, 6: 4}[head[3]]
    raw, stride, prev, out = zlib.decompress(idat), w * bpp, bytearray(w * bpp), []
    for y in range(h):
        f, line = raw[y * (stride + 1)], bytearray(raw[y * (stride + 1) + 1:(y + 1) * (stride + 1)])
        for i in range(stride) if f else ():
            a, b = (line[i - bpp] if i >= bpp else 0), prev[i]
            if f == 1:
                line[i] = (line[i] + a) & 255
            elif f == 2:
                line[i] = (line[i] + b) & 255
            elif f == 3:
                line[i] = (line[i] + (a + b) // 2) & 255
            else:
                c = prev[i - bpp] if i >= bpp else 0
                pa, pb, pc = abs(b - c), abs(a - c), abs(a + b - 2 * c)
                line[i] = (line[i] + (a if pa <= pb and pa <= pc else b if pb <= pc else c)) & 255
        prev = line
        for x in range(0, w, max(1, w // 48)):
            px = line[x * bpp:(x + 1) * bpp]
            out.append(tuple(px[:3]) if bpp >= 3 else (px[0],) * 3)
    return out


def colour_name(r, g, b):
    hue, s, v = colorsys.rgb_to_hsv(r / 255, g / 255, b / 255)
    if v < 0.2:
        return "black"
    if s < 0.2:
        return "white" if v > 0.75 else "grey"
    deg = hue * 360
    return ("red" if deg < 15 or deg >= 330 else ("brown" if v < 0.6 else "orange") if deg < 40 else
            "yellow" if deg < 70 else "green" if deg < 170 else "blue" if deg < 260 else "purple")


def image_foods(image):
    """The foods a picture shows, by its dominant colours: [(food, share of the picture)], largest first."""
    try:
        data = base64.b64decode(image.split("base64,")[-1], validate=False)
    except (ValueError, AttributeError):
        raise Reply(400, {"error": "INVALID_IMAGE"})
    if not data:
        raise Reply(400, {"error": "INVALID_IMAGE"})
    try:
        pixels = png_pixels(data)
    except (zlib.error, struct.error, IndexError):
        pixels = None
    pixels = pixels or [tuple(data[i:i + 3]) for i in range(0, len(data) - 2, max(3, len(data) // 3000 * 3))]
    counts = {}
    for px in pixels:
        name = colour_name(*px)
        counts[name] = counts.get(name, 0) + 1
    ranked = sorted(counts.items(), key=lambda kv: -kv[1])
    picked = [(COLOUR_FOODS[n], c / len(pixels)) for n, c in ranked if c / len(pixels) >= 0.1][:4]
    return picked or [(COLOUR_FOODS[ranked[0][0]], ranked[0][1] / len(pixels))], data


def split_ingredient(text):
    """'Eggs 2', 'flour: 200 g', '2 eggs' or '200 g flour' -> {name, amount}; with no number, all is the name."""
    unit = r"(?:\s*(?:kg|g|mg|ml|l|tbsp|tsp|cups?|oz|lbs?|pcs?|cloves?|slices?|个|克|勺|片)\b)?"
    lead = re.match(r"^(\d[\d./]*" + unit + r")\s+(.+)$", text, re.I)
    tail = re.match(r"^(.+?)[\s:：]+(\d[\d./]*\s*\S*)$", text)
    name, amount = (lead.group(2), lead.group(1)) if lead else (tail.group(1), tail.group(2)) if tail else (text, "")
    return {"name": name.strip(" -:："), "amount": amount.strip(), "section": None}


def recipe_numbers(ingredients, steps):
    n, kcal = len(ingredients), str(120 + 90 * len(ingredients))
    return {"cookTime": f"{5 + 5 * max(1, len(steps))} min", "calories": kcal, "servings": 2,
            "nutrition": {"calories": kcal, "protein": f"{4 * n}g", "fat": f"{3 * n}g", "carbs": f"{6 * n + 10}g"}}


def import_text(text):
    lines = [l.strip() for l in str(text or "").splitlines() if l.strip()]
    if not lines:
        return {"isRecipe": False}
    title, ingredients, steps, notes, section = lines[0].lstrip("#").strip(), [], [], [], None
    for line in lines[1:]:
        head = line.strip("#*: ：").lower()
        if head in ("ingredients", "ingredient", "配料", "食材", "材料", "用料"):
            section = "ingredients"
            continue
        if head in ("steps", "step", "instructions", "directions", "method", "步骤", "做法"):
            section = "steps"
            continue
        numbered = re.match(r"^(?:step\s*)?\d+\s*[.)、:]\s*(.+)$", line, re.I)
        bullet = re.match(r"^[-*•·]\s*(.+)$", line)
        if section == "ingredients":
            ingredients.append(split_ingredient((numbered or bullet).group(1) if (numbered or bullet) else line))
        elif numbered or section == "steps":
            steps.append((numbered or bullet).group(1) if (numbered or bullet) else line)
        elif bullet:
            ingredients.append(split_ingredient(bullet.group(1)))
        else:
            notes.append(line)
    if not ingredients and not steps:
        return {"isRecipe": False, "title": title}
    return {"title": title, "description": " ".join(notes) or None, "isRecipe": True,
            "tags": ["Quick"] if len(steps) <= 3 else ["Homemade"], "ingredients": ingredients,
            "steps": [{"order": i + 1, "instruction": s} for i, s in enumerate(steps)], "coverImage": None,
            "sourceUrl": None, "ocrBlocks": [], **recipe_numbers(ingredients, steps)}


def import_link(url, base):
    parts = urlsplit(str(url or "").strip())
    segments = [s for s in parts.path.split("/") if s]
    if parts.scheme not in ("http", "https") or not parts.netloc or not segments:
        return {"isRecipe": False, "sourceUrl": url}
    slug = re.sub(r"\.(html?|php|aspx?)$", "", unquote(segments[-1]), flags=re.I)
    words = [w for w in re.split(r"[-_+\s.]+", slug) if w and not w.isdigit()]
    if not words:
        return {"isRecipe": False, "sourceUrl": url}
    title = " ".join(w.capitalize() for w in words)
    foods = [w.lower() for w in words if w.lower() not in STOPWORDS] or [w.lower() for w in words]
    name = re.sub(r"[^a-z0-9]+", "-", title.lower()).strip("-") or "recipe"
    steps = [f"Prepare the {', '.join(foods)}.", f"Cook the {foods[0]} over medium heat until done.",
             f"Season and serve the {title.lower()} warm."]
    return {"title": title, "description": f"{title}, from {parts.netloc}.", "isRecipe": True,
            "coverImage": f"{base}/api/images/{name}-cover.png", "sourceUrl": url, "tags": [foods[0].title()],
            "ingredients": [{"name": f, "amount": f"{25 * len(f)} g", "section": None} for f in foods],
            "steps": [{"order": i + 1, "instruction": s} for i, s in enumerate(steps)],
            "ocrBlocks": [{"text": s.rstrip("."), "imageUrl": f"{base}/api/images/{name}-step{i + 1}.png"}
                          for i, s in enumerate(steps)], **recipe_numbers(foods, steps)}


def import_photo(image):
    found, data = image_foods(image)
    foods = [f for f, _ in found]
    dish = DISHES[len(data) % len(DISHES)]
    title = f"{' and '.join(f.title() for f in foods[:2])} {dish}"
    steps = [f"Wash and chop the {', '.join(foods)}.", f"Cook the {foods[0]} for a few minutes.",
             f"Combine everything into a {dish.lower()} and serve."]
    return {"title": title, "description": f"A {dish.lower()} from a {len(data)}-byte photo.", "isRecipe": True,
            "coverImage": None, "sourceUrl": None, "tags": [dish],
            "ingredients": [{"name": f, "amount": f"{int(50 + share * 400) // 10 * 10} g", "section": None}
                            for f, share in found],
            "steps": [{"order": i + 1, "instruction": s} for i, s in enumerate(steps)], "ocrBlocks": [],
            **recipe_numbers(foods, steps)}


def recognize(image):
    found, _ = image_foods(image)
    return {"ingredients": [{"name": f, "confidence": round(share, 2), "quantity": str(max(1, round(share * 5)))}
                            for f, share in found]}


def suggest(ingredients, count):
    given = [str(i).strip() for i in ingredients or [] if str(i).strip()]
    if not given:
        return {"recipes": []}
    out = []
    for k in range(max(1, min(int(count or 3), 10))):
        used = [given[(k + j) % len(given)] for j in range(max(1, len(given) - k % len(given)))]
        dish = DISHES[k % len(DISHES)]
        out.append({"title": f"{' and '.join(u.title() for u in used[:2])} {dish}",
                    "description": f"A {dish.lower()} with {len(used)} of your {len(given)} ingredients.",
                    "calories": str(150 + 90 * len(used)), "ingredients": used,
                    "steps": [f"Prepare the {', '.join(used)}.", f"Cook the {used[0]} until tender.",
                              f"Finish the {dish.lower()} and serve."],
                    "matchScore": round(len(used) / len(given), 2)})
    return {"recipes": out}


def categorize(items):
    groups = {name: [] for name, _ in GROCERY_WORDS + [("Other", "")]}
    for item in items or []:
        text = str(item).lower()
        tokens = {t.rstrip("s") for t in re.findall(r"[a-z]+", text)} | set(re.findall(r"[a-z]+", text))
        group = next((name for name, words in GROCERY_WORDS for w in words.split()
                      if (w in tokens if w.isascii() else w in text)), "Other")
        groups[group].append({"name": item})
    return {"categories": [{"name": n, "items": v} for n, v in groups.items() if v]}


def public_recipe(row):
    """A synced recipe row (snake_case, JSON columns) as the PublicRecipeDTO that the app decodes."""
    def js(v):  # a JSON column, whether stored as a JSON value or as JSON text
        try:
            return json.loads(v) if isinstance(v, str) else v
        except ValueError:
            return None
    number = lambda v: int(re.search(r"-?\d+", str(v)).group()) if re.search(r"-?\d+", str(v or "")) else None
    nutrition, labels = js(row.get("nutrition")), js(row.get("labels"))
    return {"title": row.get("title") or "", "coverImage": row.get("image_url") or row.get("cover_image_url"),
            "videoUrl": row.get("video_url"), "description": row.get("description"), "cookTime": row.get("cook_time"),
            "calories": row.get("calories"), "servings": row.get("servings"),
            "nutrition": {k: number(nutrition.get(k)) for k in ("calories", "protein", "fat", "carbs")}
            if isinstance(nutrition, dict) else None,
            "ingredients": [{"name": i.get("name", ""), "amount": i.get("amount") or "", "section": i.get("section")}
                            for i in js(row.get("ingredients")) or [] if isinstance(i, dict)],
            "steps": [{"order": s.get("order", n + 1), "instruction": s.get("instruction", ""),
                       "imageUrl": (s.get("imageUrls") or [None])[0]}
                      for n, s in enumerate(js(row.get("steps")) or []) if isinstance(s, dict)],
            "sourceUrl": row.get("source_url"),
            "labels": {"cuisine": labels.get("cuisine"), "mealType": labels.get("mealType"),
                       "tags": labels.get("tags") or []} if isinstance(labels, dict) else None,
            "galleryUrls": js(row.get("gallery_urls"))}


def handle_api(h, method, path, body):
    if method == "GET" and path == "version":
        return 200, {"android": OPTS.version}
    if method == "GET" and path.startswith("public/recipes/"):
        with LOCK:
            row = TABLES["recipes"].get((unquote(path[len("public/recipes/"):]),))
            if row is None:
                raise Reply(404, {"error": "NOT_FOUND", "message": "Recipe not found"})
            return 200, public_recipe(row)
    if method == "GET" and re.fullmatch(r"images/[\w.-]+\.png", path):
        return 200, png(8, 8, hashlib.md5(path.encode()).digest()[:3])
    base = f"http://{h.headers.get('Host') or '127.0.0.1'}"
    body = body if isinstance(body, dict) else {}
    calls = {"import/text": lambda: import_text(body.get("text")),
             "import/link": lambda: import_link(body.get("url"), base),
             "import/photo": lambda: import_photo(body.get("image")),
             "suggest": lambda: suggest(body.get("ingredients"), body.get("count", 3)),
             "recognize-ingredients": lambda: recognize(body.get("image")),
             "categorize-grocery": lambda: categorize(body.get("items"))}
    if method != "POST" or path not in calls:
        raise Reply(404, {"error": "NOT_FOUND"})
    if OPTS.quota:
        raise Reply(429, {"error": "QUOTA_EXCEEDED"})
    return 200, calls[path]()


# ---------- HTTP plumbing ----------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def bearer(self):
        value = self.headers.get("Authorization") or ""
        return value[7:].strip() if value.lower().startswith("bearer ") else None

    def user_id(self):
        """The signed-in caller's user id, or None for an anonymous (apikey-only or unknown token) caller."""
        uid, expiry = ACCESS.get(self.bearer(), (None, 0))
        return uid if uid in USERS and expiry > time.time() else None

    def require_user(self):
        uid = self.user_id()
        if uid is None:
            raise auth_error(401, "bad_jwt", "invalid JWT: token is invalid or expired")
        return USERS[uid]

    def handle_any(self):
        url = urlsplit(self.path)
        pairs = parse_qsl(url.query, keep_blank_values=True)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                raise Reply(400, {"code": 400, "error_code": "bad_json", "msg": "Could not parse request body as JSON"})
            path, method = url.path, self.command
            if path.startswith("/api/"):  # takes LOCK itself where it reads a table
                status, out = handle_api(self, method, path[5:].strip("/"), body)
            elif path.startswith("/auth/v1/"):
                with LOCK:
                    status, out = handle_auth(self, method, path[9:].strip("/"), dict(pairs),
                                              body if isinstance(body, dict) else {})
            elif path.startswith("/rest/v1/"):
                with LOCK:
                    status, out = handle_rest(self, method, path[9:].strip("/"), pairs, body)
            else:
                raise Reply(404, {"error": "NOT_FOUND"})
        except Reply as r:
            status, out = r.status, r.body
        except Exception as e:  # a bug in the stand-in: answer instead of dropping the connection
            status, out = 500, {"error": "INTERNAL", "message": repr(e)}
        data = out if isinstance(out, bytes) else b"" if out is None else json.dumps(out).encode()
        self.send_response(status)
        if status != 204:
            kind = "image/png" if isinstance(out, bytes) else "application/json; charset=utf-8"
            self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):  # a client that hangs up mid-request: stay quiet
        pass


def main():
    parser = argparse.ArgumentParser(description="Pullit stand-in: Supabase auth + PostgREST + the app's backend")
    parser.add_argument("--port", type=int, default=8787)
    parser.add_argument("--version", default="1.3.0", help="the app version GET /api/version reports")
    parser.add_argument("--quota", action="store_true", help="answer every AI call with 429 QUOTA_EXCEEDED")
    args = parser.parse_args()
    OPTS.version, OPTS.quota = args.version, args.quota
    server = Server(("127.0.0.1", args.port), Handler)
    print(f"listening on {server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
