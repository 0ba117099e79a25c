// Stand-in for the app's node server, which is not in this code. It loads the rows of data.json
// (statuses, posts, comments) and the users of ../data/signin.json, and answers the app's routes
// from them as {"data":[...]}:
//   :3000 GET /get_private_status/<uid>, /get_public_status/<uid>, /get_status_new/<id>,
//             /get_feed/<post id>, /get_comment/<id>
//   :3040 GET /pic_st/<name>  (the picture files in pic_st/)
// "minutes_ago" in data.json becomes created_at ("yyyy-MM-ddTHH:mm:ss", UTC) at start.
// Run: node stubs/node/server.js
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const users = {};
for (const user of JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'data', 'signin.json'), 'utf8')).users) {
  users[user.id] = user;
}
const start = Date.now();
for (const row of [...data.statuses, ...data.posts, ...data.comments]) {
  row.created_at = new Date(start - row.minutes_ago * 60000).toISOString().slice(0, 19);
}
const newestFirst = (a, b) => a.minutes_ago - b.minutes_ago;

function status(row) {
  const user = users[row.uid];
  return {uid: row.uid, created_at: row.created_at, media: row.media, text1: row.text1, text2: row.text2,
    id: row.id, uname: user.name, uphone: user.phone};
}

function comment(row) {
  const user = row ? users[row.uid] : null;
  return {comment: row ? row.comment : null, post_id: row ? row.post_id : null, pid: row ? row.pid : null,
    created_at: row ? row.created_at : null, uname: user ? user.name : null, upic: null,
    uphone: user ? user.phone : null, id: row ? row.id : null, uid: row ? row.uid : null};
}

// The post joined with each of its comments, newest first; a post without comments gives one row
// whose comment fields are null.
function feed(post) {
  const user = users[post.uid];
  const head = {atext1: post.text1, atext2: post.text2, amedia: post.media, acreated_at: post.created_at,
    auname: user.name, aupic: null, auphone: user.phone, aid: post.id, auid: post.uid, afile_size: post.file_size || 0};
  const comments = data.comments.filter(c => c.post_id === post.id).sort(newestFirst);
  return (comments.length ? comments : [null]).map(c => Object.assign({}, head, comment(c)));
}

const routes = {
  get_private_status: () => data.statuses.filter(s => s.visibility === 'private').sort(newestFirst).map(status),
  get_public_status: () => data.statuses.filter(s => s.visibility === 'public').sort(newestFirst).map(status),
  get_status_new: id => data.statuses.filter(s => String(s.id) === id).map(status),
  get_feed: id => data.posts.filter(p => String(p.id) === id).flatMap(feed),
  get_comment: id => data.comments.filter(c => String(c.id) === id).map(comment),
};

http.createServer((req, res) => {
  const [, route, arg] = req.url.split('/');
  if (!routes[route] || arg === undefined) {
    res.writeHead(404, {'Content-Type': 'application/json'});
    return res.end(JSON.stringify({data: []}));
  }
  res.writeHead(200, {'Content-Type': 'application/json'});
  res.end(JSON.stringify({data: routes[route](decodeURIComponent(arg))}));
}).listen(3000);

http.createServer((req, res) => {
  const match = /^\/pic_st\/([\w.-]+)$/.exec(req.url);
  const file = match && path.join(__dirname, 'pic_st', match[1]);
  if (!file || !fs.existsSync(file)) {
    res.writeHead(404);
    return res.end();
  }
  res.writeHead(200, {'Content-Type': 'image/png'});
  fs.createReadStream(file).pipe(res);
}).listen(3040);

console.log('node stand-in answering on :3000 and :3040');
