/*
 * Stand-in for the app's web API: the data and the rules behind each call, kept in memory while
 * the stand-in server runs (StandInServer serves them over HTTP). It replaces the goals site's own
 * server, which can't be had here; the JSON shapes mirror the app's response classes and models.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Users, goals with their steps, blog posts and comments, votes, images and private messages.
 * handle() answers one API call; every answer is a JSON-ready Map or List, with "status" set to
 * "success", or to "error" with a "msg" when the call is refused.
 */
final class Store {

    /** A call answered with bare text rather than JSON. */
    record Plain(String text) {
    }

    /** The file part of a multipart request. */
    record Upload(String filename, byte[] data) {
    }

    private static final int PAGE = 20;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Set<String> PROVIDERS =
            Set.of("vkontakte", "facebook", "twitter", "google");
    private static final Map<Integer, String> CATEGORIES = new LinkedHashMap<>();
    /** Experience needed for each level, level 1 first. */
    private static final int[] LEVELS = {0, 50, 150, 300, 500, 800, 1200, 1700, 2300, 3000};
    /** A 48x48 PNG of one opaque blue-grey (#607D8B), the picture of every avatar. */
    private static final byte[] AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwAQMAAABtzGvEAAAAA1BMVEVgfYsPVqvpAAAADUlEQVR42mNg"
            + "GAXUBAABUAABNLg62QAAAABJRU5ErkJggg==");

    static {
        String[] names = {"Health", "Sport", "Career", "Education", "Finance", "Travel", "Hobby",
                "Family", "Other"};
        for (int i = 0; i < names.length; i++) {
            CATEGORIES.put(i + 1, names[i]);
        }
    }

    private static final class User {
        long id;
        String username, email, password, hash, age = "", city = "";
        float experience;
        final Set<Long> friends = new LinkedHashSet<>();
        /** Answers (post ids) whose comments this user has opened. */
        final Set<Long> readAnswers = new HashSet<>();
    }

    private static final class Goal {
        long id, userId, seq;
        String name, descr, privacy, added, status = "active", completed;
        int category, rating, views;
        List<Step> steps = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<Long> images = new ArrayList<>();
        final Set<Long> subscribers = new LinkedHashSet<>();
    }

    private static final class Step {
        long id;
        String name = "", descr = "", status = "active";
    }

    private static final class Post {
        long id, goalId, parentId, userId, seq;
        String msg, date, type;
        int rating;
        List<Long> images = new ArrayList<>();
    }

    /** Site news, published by the site's editors. */
    private static final class News {
        long id, seq;
        String header, text, date;
    }

    private static final class Image {
        long id, userId;
        int width, height;
        String ext;
        byte[] data;

        String url() {
            return "uploads/" + id + "." + ext;
        }
    }

    private static final class Message {
        long id, sender, receiver;
        String text, added;
        boolean unread = true;
    }

    /** A refused call; msg is what goes into the answer's "msg". */
    private static final class Refusal extends RuntimeException {
        final Object msg;

        Refusal(Object msg) {
            super(null, null, false, false);
            this.msg = msg;
        }
    }

    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<Long, Goal> mGoals = new LinkedHashMap<>();
    private final Map<Long, Post> mPosts = new LinkedHashMap<>();
    private final Map<Long, Image> mImages = new LinkedHashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    private final List<News> mNews = new ArrayList<>();
    /** "provider token" of a social account to its user id. */
    private final Map<String, Long> mSocial = new HashMap<>();
    /** "userId type objectId" to the vote (+1 or -1). */
    private final Map<String, Integer> mVotes = new HashMap<>();
    private final String mSalt = Long.toHexString(new SecureRandom().nextLong());
    private long mUserSeq, mGoalSeq, mPostSeq, mImageSeq, mMessageSeq, mNewsSeq, mSeq;
    /**
     * Step ids start high: the app's edit form keys step statuses by step id for old steps and by
     * 0, 1, 2... for new ones, so small step ids would clash with them.
     */
    private long mStepSeq = 1000;

    /**
     * Answers one call; route is the path under /api, e.g. "user/login". Null for an unknown call.
     */
    synchronized Object handle(String route, Map<String, String> p, Upload upload) {
        try {
            switch (route) {
                case "user/signup": return signup(p);
                case "user/login": return login(p);
                case "user/socialLogin": return socialLogin(p);
                case "user/getLevelList": return levels();
                case "user/getProfile": return profile(p);
                case "user/addFriend": return friendship(p, true);
                case "user/delFriend": return friendship(p, false);
                case "site/getTime": return new Plain(now());
                case "site/getFeed": return feed(p);
                case "site/addNews": return addNews(p);
                case "site/getAnswers": return answers(p);
                case "site/getCountNewAnswers": return ok("count_answers", countNewAnswers(who(p)));
                case "goal/getCategories": return CATEGORIES;
                case "goal/getGoalsList": return goalsList(p);
                case "goal/createGoal": return createGoal(p);
                case "goal/editGoal": return editGoal(p);
                case "goal/getGoal": return getGoal(p);
                case "goal/deleteGoal": return deleteGoal(p);
                case "goal/addSubscription": return subscription(p, true);
                case "goal/delSubscription": return subscription(p, false);
                case "image/upload": return upload(p, upload);
                case "image/delete": return deleteImage(p);
                case "blog/addPost": return addPost(p);
                case "blog/getComments": return comments(p);
                case "rating/add": return rate(p);
                case "message/getAllDialogs": return dialogs(p);
                case "message/getDialog": return dialog(p);
                case "message/sendMsg": return sendMessage(p);
                // a JSON string, e.g. "3"
                case "message/getNewMsg": return String.valueOf(countUnread(who(p)));
                default: return null;
            }
        } catch (Refusal r) {
            // SendMessageResponse reads msg as a list of messages
            Object msg = route.equals("message/sendMsg") ? List.of(obj("message", r.msg)) : r.msg;
            return obj("status", "error", "msg", msg);
        }
    }

    /** Bytes of an uploaded image or an avatar at a path under the site root, or null. */
    synchronized byte[] file(String path) {
        if (path.startsWith("images/avatars/")) {
            return AVATAR;
        }
        for (Image image : mImages.values()) {
            if (image.url().equals(path)) {
                return image.data;
            }
        }
        return null;
    }

    // ---- users

    private Object signup(Map<String, String> p) {
        String username = str(p, "User[username]");
        String email = str(p, "User[email]");
        String password = raw(p, "User[password]");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (username.isEmpty()) {
            errors.put("username", List.of("Username cannot be blank."));
        }
        if (email.isEmpty()) {
            errors.put("email", List.of("Email cannot be blank."));
        } else if (!email.contains("@")) {
            errors.put("email", List.of("Email is not a valid email address."));
        } else if (byEmail(email) != null) {
            errors.put("email", List.of("Email \"" + email + "\" has already been taken."));
        }
        if (password.trim().isEmpty()) {
            errors.put("password", List.of("Password cannot be blank."));
        }
        refuseIf(!errors.isEmpty(), errors);
        User user = newUser(username, email, password);
        // not sent by the app; lets a test give a profile its age and city
        user.age = str(p, "User[age]");
        user.city = str(p, "User[city]");
        return ok("user_id", user.id, "password_hash", user.hash);
    }

    private Object login(Map<String, String> p) {
        String email = str(p, "User[email]");
        String password = raw(p, "User[password]");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (email.isEmpty()) {
            errors.put("email", List.of("Email cannot be blank."));
        }
        if (password.isEmpty()) {
            errors.put("password", List.of("Password cannot be blank."));
        }
        User user = byEmail(email);
        if (errors.isEmpty() && (user == null || !user.password.equals(password))) {
            errors.put("password", List.of("Incorrect email or password."));
        }
        refuseIf(!errors.isEmpty(), errors);
        return ok("user_id", user.id, "password_hash", user.hash);
    }

    private Object socialLogin(Map<String, String> p) {
        String provider = str(p, "provider");
        String token = str(p, "access_token");
        String email = str(p, "email");
        refuseIf(!PROVIDERS.contains(provider), "Unknown provider.");
        refuseIf(token.isEmpty(), "Access token cannot be blank.");
        String key = provider + " " + token;
        User user = mUsers.get(mSocial.getOrDefault(key, -1L));
        if (user == null) {
            if (email.isEmpty()) {
                return obj("status", "redirect", "msg", "Enter your e-mail to finish signing in.");
            }
            refuseIf(!email.contains("@"), "Email is not a valid email address.");
            user = byEmail(email);
            if (user == null) {
                user = newUser(email.substring(0, email.indexOf('@')), email,
                               Long.toHexString(new SecureRandom().nextLong()));
            }
            mSocial.put(key, user.id);
        }
        return ok("user_id", user.id, "password_hash", user.hash);
    }

    private Object levels() {
        Map<String, Object> levels = new LinkedHashMap<>();
        for (int i = 0; i < LEVELS.length; i++) {
            levels.put(String.valueOf(i + 1), obj("experience", LEVELS[i], "goal", i + 1,
                                                  "forComments", true, "forGoal", i > 0));
        }
        return levels;
    }

    private Object profile(Map<String, String> p) {
        User viewer = p.containsKey("my_id") ? who(p) : null;
        User user = user(p.get("id"));
        List<Object> goals = mGoals.values().stream()
                .filter(g -> g.userId == user.id && visible(g, viewer))
                .sorted(Comparator.comparingLong((Goal g) -> g.seq).reversed())
                .map(g -> goalJson(g, viewer, false)).collect(Collectors.toList());
        return ok("profile", profileJson(user), "goals", goals,
                  "friendship", viewer != null && user.friends.contains(viewer.id),
                  "i_blocked", false, "user_blocked", false);
    }

    private Object friendship(Map<String, String> p, boolean add) {
        User me = who(p);
        User other = user(p.get("id"));
        refuseIf(other == me, "You can't be your own friend.");
        refuseIf(add && !me.friends.add(other.id), "This user is already your friend.");
        refuseIf(!add && !me.friends.remove(other.id), "This user is not your friend.");
        if (add) {
            other.friends.add(me.id);
        } else {
            other.friends.remove(me.id);
        }
        return ok();
    }

    // ---- goals

    private Object goalsList(Map<String, String> p) {
        String section = str(p, "params[section]");
        Comparator<Goal> newest = Comparator.comparingLong((Goal g) -> g.seq).reversed();
        List<Goal> goals = mGoals.values().stream().filter(g -> "all".equals(g.privacy))
                .sorted(newest).collect(Collectors.toList());
        switch (section.isEmpty() ? "all" : section) {
            case "all":
                break;
            case "interesting":
                goals.removeIf(g -> "completed".equals(g.status));
                goals.sort(Comparator.comparingInt((Goal g) -> g.rating + g.subscribers.size())
                                   .reversed().thenComparing(newest));
                break;
            case "completed":
                goals.removeIf(g -> !"completed".equals(g.status));
                break;
            default:
                throw new Refusal("Unknown section.");
        }
        return ok("goals", page(goals, p.get("params[offset]")).stream()
                .map(g -> goalJson(g, null, false)).collect(Collectors.toList()));
    }

    private Object createGoal(Map<String, String> p) {
        User me = who(p);
        Goal goal = new Goal();
        fillGoal(goal, p, me);
        TreeMap<Long, String> descriptions = indexed(p, "Goal[steps_descr][new][");
        for (Map.Entry<Long, String> entry : indexed(p, "Goal[steps][new][").entrySet()) {
            Step step = new Step();
            step.id = ++mStepSeq;
            step.name = entry.getValue();
            step.descr = descriptions.getOrDefault(entry.getKey(), "");
            goal.steps.add(step);
        }
        goal.id = ++mGoalSeq;
        goal.seq = ++mSeq;
        goal.userId = me.id;
        goal.added = now();
        mGoals.put(goal.id, goal);
        me.experience += 10;
        return ok("goal_id", goal.id);
    }

    private Object editGoal(Map<String, String> p) {
        User me = who(p);
        Goal goal = goal(p.get("id"), me);
        refuseIf(goal.userId != me.id, "You can't edit another user's goal.");
        fillGoal(goal, p, me);
        if ("1".equals(p.get("edit_steps"))) {
            goal.steps = editedSteps(goal, p, me);
        }
        updateStatus(goal);
        return ok();
    }

    /** Name, description, category, privacy, tags and images from a create or edit form. */
    private void fillGoal(Goal goal, Map<String, String> p, User me) {
        String name = str(p, "Goal[name]");
        int category = (int) number(p.get("Goal[category]"));
        refuseIf(name.isEmpty(), "Name cannot be blank.");
        refuseIf(!CATEGORIES.containsKey(category), "Choose a category.");
        goal.name = name;
        goal.descr = raw(p, "Goal[descr]");
        goal.category = category;
        String privacy = str(p, "Goal[privacy]");
        goal.privacy = privacy.equals("friends") || privacy.equals("i") ? privacy : "all";
        goal.tags = indexed(p, "Goal[tags][").values().stream().map(String::trim)
                .filter(t -> !t.isEmpty()).collect(Collectors.toList());
        // a form without Goal[images] leaves the goal's images as they are (the app sends the
        // list only when it uploaded new ones, and removes images with image/delete)
        if (!p.containsKey("Goal[images]")) {
            return;
        }
        goal.images = new ArrayList<>();
        for (String id : str(p, "Goal[images]").split("\\|")) {
            Image image = mImages.get(number(id));
            if (image != null && image.userId == me.id && !goal.images.contains(image.id)) {
                goal.images.add(image.id);
            }
        }
    }

    /**
     * The steps of an edit form, in Goal[steps_order] ("new-0|old-1003|..."): old steps keep
     * their id, new ones get one, and old steps the form leaves out are dropped.
     */
    private List<Step> editedSteps(Goal goal, Map<String, String> p, User me) {
        List<Step> steps = new ArrayList<>();
        String order = str(p, "Goal[steps_order]");
        for (String item : order.isEmpty() ? new String[0] : order.split("\\|")) {
            int dash = item.indexOf('-');
            if (dash < 0) {
                continue;
            }
            String kind = item.substring(0, dash);
            String key = item.substring(dash + 1);
            Step step = null;
            if (kind.equals("old")) {
                for (Step old : goal.steps) {
                    if (String.valueOf(old.id).equals(key)) {
                        step = old;
                    }
                }
                if (step == null) {
                    continue;
                }
            } else {
                step = new Step();
                step.id = ++mStepSeq;
            }
            String name = p.get("Goal[steps][" + kind + "][" + key + "]");
            String descr = p.get("Goal[steps_descr][" + kind + "][" + key + "]");
            step.name = name != null ? name : step.name;
            step.descr = descr != null ? descr : step.descr;
            boolean done = "completed".equals(p.get("Goal[steps_status][" + key + "]"));
            if (done && !"completed".equals(step.status)) {
                me.experience += 5;
            }
            step.status = done ? "completed" : "active";
            steps.add(step);
        }
        return steps;
    }

    private void updateStatus(Goal goal) {
        boolean done = !goal.steps.isEmpty()
                && goal.steps.stream().allMatch(s -> "completed".equals(s.status));
        if (done && !"completed".equals(goal.status)) {
            goal.completed = now();
        }
        goal.status = done ? "completed" : "active";
        goal.completed = done ? goal.completed : null;
    }

    private Object getGoal(Map<String, String> p) {
        User me = who(p);
        Goal goal = goal(p.get("id"), me);
        goal.views++;
        List<Object> blog = mPosts.values().stream()
                .filter(post -> post.goalId == goal.id && post.parentId == 0)
                .map(post -> postJson(post, me, 0)).collect(Collectors.toList());
        return ok("goal", goalJson(goal, me, true), "blog", blog);
    }

    private Object deleteGoal(Map<String, String> p) {
        User me = who(p);
        Goal goal = goal(p.get("id"), me);
        refuseIf(goal.userId != me.id, "You can't delete another user's goal.");
        mGoals.remove(goal.id);
        mPosts.values().removeIf(post -> post.goalId == goal.id);
        return ok();
    }

    private Object subscription(Map<String, String> p, boolean add) {
        User me = who(p);
        Goal goal = goal(p.get("goal_id"), me);
        refuseIf(add && !goal.subscribers.add(me.id), "You are already subscribed to this goal.");
        refuseIf(!add && !goal.subscribers.remove(me.id), "You are not subscribed to this goal.");
        return ok();
    }

    // ---- images

    private Object upload(Map<String, String> p, Upload upload) {
        User me = who(p);
        refuseIf(upload == null || upload.data().length == 0, "No file was uploaded.");
        Image image = new Image();
        image.id = ++mImageSeq;
        image.userId = me.id;
        image.data = upload.data();
        String filename = upload.filename() == null ? "" : upload.filename().toLowerCase();
        image.ext = filename.endsWith(".png") ? "png" : "jpg";
        image.width = 640;
        image.height = 480;
        try {
            BufferedImage read = ImageIO.read(new ByteArrayInputStream(upload.data()));
            if (read != null && read.getWidth() > 0 && read.getHeight() > 0) {
                image.width = read.getWidth();
                image.height = read.getHeight();
            }
        } catch (IOException | RuntimeException e) {
            // not a picture ImageIO knows: keep the default size
        }
        mImages.put(image.id, image);
        return List.of(obj("id", String.valueOf(image.id), "url", image.url()));
    }

    private Object deleteImage(Map<String, String> p) {
        User me = who(p);
        Image image = mImages.get(number(p.get("id")));
        refuseIf(image == null, "Image not found.");
        refuseIf(image.userId != me.id, "You can't delete another user's image.");
        mImages.remove(image.id);
        for (Goal goal : mGoals.values()) {
            goal.images.remove(image.id);
        }
        for (Post post : mPosts.values()) {
            post.images.remove(image.id);
        }
        return ok();
    }

    // ---- blog, ratings, feed and answers

    private Object addPost(Map<String, String> p) {
        User me = who(p);
        String text = raw(p, "Blog[msg]");
        refuseIf(text.trim().isEmpty(), "Message cannot be blank.");
        String type = str(p, "Blog[obj_type]");
        refuseIf(!type.isEmpty() && !type.equals("goal"), "Unknown object type.");
        Goal goal = goal(p.get("Blog[obj_id]"), me);
        long parentId = Math.max(0, number(p.get("Blog[parent_post_id]")));
        Post parent = mPosts.get(parentId);
        refuseIf(parentId != 0 && (parent == null || parent.goalId != goal.id),
                 "Post not found.");
        Post post = new Post();
        post.id = ++mPostSeq;
        post.seq = ++mSeq;
        post.goalId = goal.id;
        post.parentId = parentId;
        post.userId = me.id;
        post.msg = text;
        post.date = now();
        // the goal's owner writes posts in its blog; everything else is a comment
        post.type = parentId == 0 && me.id == goal.userId ? "post" : "comment";
        // not sent by the app (photos come with posts written on the site); lets a test give a
        // post its photos
        for (String id : str(p, "Blog[images]").split("\\|")) {
            Image image = mImages.get(number(id));
            if (image != null && image.userId == me.id) {
                post.images.add(image.id);
            }
        }
        mPosts.put(post.id, post);
        me.experience += parentId == 0 ? 5 : 2;
        return ok("post_id", post.id, "text", post.msg);
    }

    private Object comments(Map<String, String> p) {
        User me = who(p);
        Post post = mPosts.get(number(p.get("id")));
        refuseIf(post == null || !visible(mGoals.get(post.goalId), me), "Post not found.");
        me.readAnswers.add(post.id);
        return ok("comments", children(post).stream().map(c -> commentJson(c, me))
                          .collect(Collectors.toList()),
                  "goal_owner", mGoals.get(post.goalId).userId);
    }

    private Object rate(Map<String, String> p) {
        User me = who(p);
        String type = str(p, "Rating[obj_type]");
        long id = number(p.get("Rating[obj_id]"));
        String vote = raw(p, "Rating[rating_type]");
        // an unencoded "+" in a query decodes to a space
        int delta = vote.equals("+") || vote.equals(" ") ? 1 : vote.equals("-") ? -1 : 0;
        refuseIf(delta == 0, "Unknown rating type.");
        Goal goal = null;
        Post post = null;
        if (type.equals("goal")) {
            goal = goal(String.valueOf(id), me);
        } else if (type.equals("post")) {
            post = mPosts.get(id);
            refuseIf(post == null || !visible(mGoals.get(post.goalId), me), "Post not found.");
        } else {
            throw new Refusal("Unknown object type.");
        }
        refuseIf((goal != null ? goal.userId : post.userId) == me.id,
                 "You can't vote for your own " + type + ".");
        String key = me.id + " " + type + " " + id;
        refuseIf(mVotes.containsKey(key), "You have already voted.");
        mVotes.put(key, delta);
        me.experience += 1;
        int rating = goal != null ? (goal.rating += delta) : (post.rating += delta);
        return ok("post_id", id, "text", String.valueOf(rating));
    }

    private Object feed(Map<String, String> p) {
        User me = who(p);
        List<Object[]> items = new ArrayList<>(); // {seq, goal or post}
        for (Goal goal : mGoals.values()) {
            if (visible(goal, me)) {
                items.add(new Object[]{goal.seq, goal});
            }
        }
        for (Post post : mPosts.values()) {
            if (visible(mGoals.get(post.goalId), me)) {
                items.add(new Object[]{post.seq, post});
            }
        }
        for (News news : mNews) {
            items.add(new Object[]{news.seq, news});
        }
        items.sort(Comparator.comparingLong((Object[] item) -> (Long) item[0]).reversed());
        return ok("feed", page(items, p.get("offset")).stream()
                .map(item -> item[1] instanceof Goal ? goalFeedJson((Goal) item[1], me)
                        : item[1] instanceof News ? newsFeedJson((News) item[1])
                        : postFeedJson((Post) item[1], me))
                .collect(Collectors.toList()));
    }

    /**
     * The site's editors publish a news item: a header and an HTML text, from no user. The app
     * never calls it; its users get the news in their feeds.
     */
    private Object addNews(Map<String, String> p) {
        News news = new News();
        news.id = ++mNewsSeq;
        news.seq = ++mSeq;
        news.header = str(p, "News[header]");
        news.text = raw(p, "News[text]");
        news.date = now();
        mNews.add(news);
        return ok("news_id", news.id);
    }

    /** A news item in a feed: no user name, so the app shows its own site name. */
    private static Map<String, Object> newsFeedJson(News news) {
        return obj("id", news.id, "type", "news", "header", news.header, "text", news.text,
                   "user_id", 0, "date", news.date, "rating", 0, "views", 0, "obj_id", 0,
                   "parent_post_id", 0, "count_posts", 0, "count_comments", 0, "category", 0,
                   "my_rating", 0, "subscription", 0, "count_subscriptions", 0,
                   "tags", List.of(), "images", List.of());
    }

    private Object answers(Map<String, String> p) {
        User me = who(p);
        User user = p.containsKey("id") ? user(p.get("id")) : me;
        List<Post> answers = answersTo(user);
        Collections.reverse(answers);
        return ok("posts", page(answers, p.get("offset")).stream()
                .map(a -> postJson(a, me, user == me && !me.readAnswers.contains(a.id) ? 1 : 0))
                .collect(Collectors.toList()));
    }

    /** Others' posts on the user's goals and comments on the user's posts, oldest first. */
    private List<Post> answersTo(User user) {
        return mPosts.values().stream().filter(post -> post.userId != user.id
                && (post.parentId == 0 ? mGoals.get(post.goalId).userId == user.id
                        : mPosts.get(post.parentId) != null
                        && mPosts.get(post.parentId).userId == user.id))
                .collect(Collectors.toList());
    }

    private int countNewAnswers(User me) {
        return (int) answersTo(me).stream().filter(a -> !me.readAnswers.contains(a.id)).count();
    }

    // ---- messages

    private Object dialogs(Map<String, String> p) {
        User me = who(p);
        Map<Long, Message> last = new LinkedHashMap<>();
        for (Message message : mMessages) {
            if (message.sender == me.id || message.receiver == me.id) {
                long partner = message.sender == me.id ? message.receiver : message.sender;
                last.remove(partner);
                last.put(partner, message);
            }
        }
        List<Object> dialogs = new ArrayList<>();
        for (Map.Entry<Long, Message> entry : last.entrySet()) {
            Message m = entry.getValue();
            User partner = mUsers.get(entry.getKey());
            dialogs.add(0, obj("id", m.id, "sender", m.sender, "receiver", m.receiver,
                               "added", m.added, "message", m.text, "unread", m.unread ? 1 : 0,
                               "sender_del", 0, "receiver_del", 0, "user_id", partner.id,
                               "username", partner.username, "avatar", avatar(partner)));
        }
        return ok("dialogs", dialogs);
    }

    private Object dialog(Map<String, String> p) {
        User me = who(p);
        User partner = user(p.get("id"));
        List<Object> messages = new ArrayList<>();
        for (Message m : mMessages) {
            if ((m.sender == me.id && m.receiver == partner.id)
                    || (m.sender == partner.id && m.receiver == me.id)) {
                messages.add(messageJson(m));
                if (m.receiver == me.id) {
                    m.unread = false;
                }
            }
        }
        return ok("messages", messages);
    }

    private Object sendMessage(Map<String, String> p) {
        User me = who(p);
        User partner = user(p.get("id"));
        String text = raw(p, "Message[message]");
        refuseIf(partner == me, "You can't write to yourself.");
        refuseIf(text.trim().isEmpty(), "Message cannot be blank.");
        Message m = new Message();
        m.id = ++mMessageSeq;
        m.sender = me.id;
        m.receiver = partner.id;
        m.text = text;
        m.added = now();
        mMessages.add(m);
        return ok("id", m.id, "msg", List.of(messageJson(m)));
    }

    private int countUnread(User me) {
        return (int) mMessages.stream().filter(m -> m.receiver == me.id && m.unread).count();
    }

    // ---- JSON shapes (field names as in the app's models)

    private Map<String, Object> profileJson(User user) {
        return obj("id", user.id, "username", user.username, "avatar", avatar(user),
                   "avatar_url", avatar(user), "experience", user.experience, "age", user.age,
                   "city", user.city, "city_name", user.city, "location", user.city,
                   "country_name", "", "gender", "", "birthday", "", "privacy_profile", "all",
                   "language", "en");
    }

    /** A Goal, or with full a FullGoal (images, owner's details). */
    private Map<String, Object> goalJson(Goal goal, User viewer, boolean full) {
        User owner = mUsers.get(goal.userId);
        String shortDescr = goal.descr.length() > 200 ? goal.descr.substring(0, 200) + "…"
                : goal.descr;
        Map<String, Object> json = obj("id", goal.id, "name", goal.name, "descr", goal.descr,
                "descr_short", shortDescr, "category", goal.category,
                "category_name", CATEGORIES.get(goal.category), "user_id", goal.userId,
                "added", goal.added, "order_date", goal.added, "status", goal.status,
                "completed_date", goal.completed, "privacy", goal.privacy, "rating", goal.rating,
                "count_posts", count(goal, "post"), "count_comments", count(goal, "comment"),
                "count_subscriptions", goal.subscribers.size(), "progress", progress(goal),
                "views", goal.views, "language", "en", "username", owner.username,
                "my_rating", voted(viewer, "goal", goal.id),
                "subscription", viewer != null && goal.subscribers.contains(viewer.id) ? 1 : 0,
                "tags", tagsJson(goal), "steps", stepsJson(goal));
        if (full) {
            json.putAll(obj("avatar", avatar(owner), "images", imagesJson(goal.images),
                            "left", List.of(), "user_age", (int) Math.max(0, number(owner.age)),
                            "user_location", owner.city, "city_name", owner.city,
                            "country_name", "", "birthday", "", "is_draft", 0));
        } else {
            json.putAll(obj("avatar_url", avatar(owner), "img",
                            goal.images.isEmpty() ? "" : mImages.get(goal.images.get(0)).url()));
        }
        return json;
    }

    private List<Object> stepsJson(Goal goal) {
        List<Object> steps = new ArrayList<>();
        float width = goal.steps.isEmpty() ? 0 : 100f / goal.steps.size();
        for (int i = 0; i < goal.steps.size(); i++) {
            Step step = goal.steps.get(i);
            steps.add(obj("id", step.id, "goal_id", goal.id, "sub_goal_id", 0, "name", step.name,
                          "descr", step.descr, "start_date", goal.added, "status", step.status,
                          "order", i, "images", List.of(),
                          "visual", obj("line", 0, "start_date_percent", i * width,
                                        "end_date_percent", (i + 1) * width,
                                        "withInOneLine", width)));
        }
        return steps;
    }

    private List<Object> tagsJson(Goal goal) {
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < goal.tags.size(); i++) {
            tags.add(obj("id", i + 1, "name", goal.tags.get(i), "goal_id", goal.id));
        }
        return tags;
    }

    private List<Object> imagesJson(List<Long> ids) {
        List<Object> images = new ArrayList<>();
        for (Long id : ids) {
            Image image = mImages.get(id);
            images.add(obj("id", image.id, "width", image.width, "height", image.height,
                           "url", image.url(), "delete_url", "api/image/delete?id=" + image.id,
                           "m", obj("url", image.url(), "height", 100,
                                    "width", Math.round(100f * image.width / image.height))));
        }
        return images;
    }

    /** A Post.Comment. */
    private Map<String, Object> commentJson(Post post, User viewer) {
        User author = mUsers.get(post.userId);
        return obj("id", post.id, "obj_id", post.goalId, "obj_type", "goal", "type", post.type,
                   "parent_post_id", post.parentId, "user_id", post.userId, "step_id", 0,
                   "date", post.date, "msg", post.msg, "count_comments", children(post).size(),
                   "rating", post.rating, "username", author.username, "avatar", avatar(author),
                   "my_rating", voted(viewer, "post", post.id));
    }

    /** A Post, with its comments. */
    private Map<String, Object> postJson(Post post, User viewer, int unread) {
        Map<String, Object> json = commentJson(post, viewer);
        json.putAll(obj("unread", unread, "goal_name", mGoals.get(post.goalId).name,
                        "comments", children(post).stream().map(c -> commentJson(c, viewer))
                                .collect(Collectors.toList()),
                        "images", imagesJson(post.images)));
        return json;
    }

    private Map<String, Object> goalFeedJson(Goal goal, User viewer) {
        User owner = mUsers.get(goal.userId);
        return obj("id", goal.id, "type", "goal", "header", goal.name, "text", goal.descr,
                   "user_id", goal.userId, "date", goal.added, "rating", goal.rating,
                   "views", goal.views, "obj_id", goal.id, "parent_post_id", 0,
                   "count_posts", count(goal, "post"), "count_comments", count(goal, "comment"),
                   "category", goal.category, "category_name", CATEGORIES.get(goal.category),
                   "username", owner.username, "avatar", avatar(owner),
                   "my_rating", voted(viewer, "goal", goal.id),
                   "subscription", goal.subscribers.contains(viewer.id) ? 1 : 0,
                   "count_subscriptions", goal.subscribers.size(), "tags", tagsJson(goal),
                   "images", imagesJson(goal.images));
    }

    private Map<String, Object> postFeedJson(Post post, User viewer) {
        Goal goal = mGoals.get(post.goalId);
        User author = mUsers.get(post.userId);
        return obj("id", post.id, "type", post.type, "header", goal.name, "text", post.msg,
                   "msg", post.msg, "user_id", post.userId, "date", post.date,
                   "rating", post.rating, "views", 0, "obj_id", goal.id,
                   "parent_post_id", post.parentId, "count_posts", 0,
                   "count_comments", children(post).size(), "category", goal.category,
                   "category_name", CATEGORIES.get(goal.category), "username", author.username,
                   "avatar", avatar(author), "my_rating", voted(viewer, "post", post.id),
                   "subscription", goal.subscribers.contains(viewer.id) ? 1 : 0,
                   "count_subscriptions", goal.subscribers.size(), "tags", List.of(),
                   "images", imagesJson(post.images));
    }

    private Map<String, Object> messageJson(Message m) {
        User sender = mUsers.get(m.sender);
        return obj("id", m.id, "sender", m.sender, "receiver", m.receiver, "added", m.added,
                   "message", m.text, "unread", m.unread ? 1 : 0, "sender_del", 0,
                   "receiver_del", 0, "username", sender.username, "avatar", avatar(sender));
    }

    // ---- helpers

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = obj("status", "success");
        map.putAll(obj(keysAndValues));
        return map;
    }

    private static String now() {
        return DATE.format(Instant.now());
    }

    private static String raw(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String str(Map<String, String> p, String key) {
        return raw(p, key).trim();
    }

    /** The number in value, or -1. */
    private static long number(String value) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Values of the params named prefix + n + "]", by n. */
    private static TreeMap<Long, String> indexed(Map<String, String> p, String prefix) {
        TreeMap<Long, String> values = new TreeMap<>();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.endsWith("]")) {
                long index = number(key.substring(prefix.length(), key.length() - 1));
                if (index >= 0) {
                    values.put(index, entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return values;
    }

    private static <T> List<T> page(List<T> items, String offsetParam) {
        int offset = (int) Math.min(items.size(), Math.max(0, number(offsetParam)));
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + PAGE)));
    }

    private User newUser(String username, String email, String password) {
        User user = new User();
        user.id = ++mUserSeq;
        user.username = username;
        user.email = email;
        user.password = password;
        user.hash = sha256(user.id + ":" + password + ":" + mSalt);
        mUsers.put(user.id, user);
        return user;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private User byEmail(String email) {
        for (User user : mUsers.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static void refuseIf(boolean refused, Object msg) {
        if (refused) {
            throw new Refusal(msg);
        }
    }

    /** The caller, from my_id and password_hash. */
    private User who(Map<String, String> p) {
        User user = mUsers.get(number(p.get("my_id")));
        refuseIf(user == null || !user.hash.equals(p.get("password_hash")),
                 "Authorization failed.");
        return user;
    }

    private User user(String id) {
        User user = mUsers.get(number(id));
        refuseIf(user == null, "User not found.");
        return user;
    }

    /** A goal the viewer may see. */
    private Goal goal(String id, User viewer) {
        Goal goal = mGoals.get(number(id));
        refuseIf(goal == null || !visible(goal, viewer), "Goal not found.");
        return goal;
    }

    /** Privacy "all" is public, "friends" is for the owner's friends, "i" for the owner only. */
    private boolean visible(Goal goal, User viewer) {
        return goal.privacy.equals("all") || viewer != null && (viewer.id == goal.userId
                || goal.privacy.equals("friends") && viewer.friends.contains(goal.userId));
    }

    private List<Post> children(Post post) {
        return mPosts.values().stream().filter(c -> c.parentId == post.id)
                .collect(Collectors.toList());
    }

    private int count(Goal goal, String type) {
        return (int) mPosts.values().stream()
                .filter(post -> post.goalId == goal.id && post.type.equals(type)).count();
    }

    /** Share of done steps in percent, as a number string. */
    private static String progress(Goal goal) {
        long done = goal.steps.stream().filter(s -> "completed".equals(s.status)).count();
        return String.valueOf(goal.steps.isEmpty() ? 0 : done * 100 / goal.steps.size());
    }

    /** 1 when the viewer has voted on the object, else 0. */
    private int voted(User viewer, String type, long id) {
        return viewer != null && mVotes.containsKey(viewer.id + " " + type + " " + id) ? 1 : 0;
    }

    private static String avatar(User user) {
        return "images/avatars/" + user.id + ".png";
    }
}
