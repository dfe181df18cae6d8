// The pages' link to the program: the websocket on /ws/main, every message sent with the page's token.
var token = new URLSearchParams(location.search).get("token");
var ws = null;

function send(op, data) {
	ws.send(JSON.stringify({ token: token, op: op, data: data || {} }));
}

function connect(firstOp, onMessage) {
	ws = new WebSocket("ws://" + location.host + "/ws/main");
	ws.onopen = function() { send(firstOp); };
	// the socket also answers each message with a plain text receipt, which is no JSON message
	ws.onmessage = function(e) { if (e.data.charAt(0) === "{") onMessage(JSON.parse(e.data)); };
}

// The host pages: the web client in the frame (at clientUrl(the init answer)) once the program answers init; the
// program's later messages go to the frame and the frame's messages to the program.
function host(clientUrl) {
	var aw = document.getElementById("aw");
	var origin = null;
	connect("init", function(msg) {
		if (msg.op === "initComplete") {
			aw.src = clientUrl(msg.data);
			origin = new URL(aw.src).origin;
			send("clientRequestComplete");
		} else if (msg.op === "opFailed") {
			document.body.textContent = msg.data.error;
		} else if (origin) {
			aw.contentWindow.postMessage(msg, origin);
		}
	});
	window.addEventListener("message", function(e) {
		if (e.origin === origin) send(e.data.op, e.data.data);
	});
}
