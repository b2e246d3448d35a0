/*
 * Cloud code of the Veltero Access backend stand-in, written from the app's callers.
 */
const PAGE_SIZE = 100;
const DAY_IN_MS = 24 * 60 * 60 * 1000;
const CONNECTED = 5; // WifiConnectStatusType.CONNECTED, the state of a WifiConnectionLog
const master = { useMasterKey: true };

// A stored object as the sync service reads it: dates as ISO strings, pointers as object ids,
// the geo point as latitude and longitude, lists as comma-separated values.
function flatten(object) {
  const item = {};
  for (const [key, value] of Object.entries(object.toJSON())) {
    if (key === 'ACL') {
      continue;
    } else if (value && value.__type === 'Date') {
      item[key] = value.iso;
    } else if (value && value.__type === 'Pointer') {
      item[key] = value.objectId;
    } else if (value && value.__type === 'GeoPoint') {
      item.latitude = value.latitude;
      item.longitude = value.longitude;
    } else if (Array.isArray(value)) {
      item[key] = value.join(',');
    } else {
      item[key] = value;
    }
  }
  return item;
}

// One page of the objects changed after the token, oldest change first. The token is the
// updatedAt and objectId of the last item that the client received.
async function syncPage(className, token) {
  let query = new Parse.Query(className);
  if (token) {
    const [iso, objectId] = token.split('|');
    const updatedAt = new Date(iso);
    const later = new Parse.Query(className).greaterThan('updatedAt', updatedAt);
    const sameTime = new Parse.Query(className).equalTo('updatedAt', updatedAt).greaterThan('objectId', objectId);
    query = Parse.Query.or(later, sameTime);
  }
  const objects = await query.ascending('updatedAt').addAscending('objectId').limit(PAGE_SIZE).find(master);
  if (objects.length === 0) {
    return { items: [], syncToken: token || null };
  }
  const last = objects[objects.length - 1];
  return { items: objects.map(flatten), syncToken: `${last.updatedAt.toISOString()}|${last.id}` };
}

Parse.Cloud.define('wifiaccesspoint_sync_v2', request => syncPage('WifiAccessPoint', request.params.token));
Parse.Cloud.define('wifiaccesspointowner_sync_v2', request => syncPage('WifiAccessPointOwner', request.params.token));

// The reviews of an access point, newest first, with their users.
Parse.Cloud.define('wifiaccesspoint_ratings_reviews', async request => {
  const accessPoint = await new Parse.Query('WifiAccessPoint').get(request.params.id, master);
  return new Parse.Query('Review')
    .equalTo('ssid', accessPoint.get('ssid'))
    .equalTo('bssid', accessPoint.get('bssid'))
    .include('user')
    .descending('createdAt')
    .find(master);
});

// The users who shared the most hotspots inside the bounds, with their counts of the last week,
// the last month and overall, and the difference of each count from the calling user's.
Parse.Cloud.define('user_top_contributors', async request => {
  const { neLat, neLng, swLat, swLng } = request.params;
  const owners = new Parse.Query('WifiAccessPointOwner')
    .withinGeoBox('latlng', new Parse.GeoPoint(swLat, swLng), new Parse.GeoPoint(neLat, neLng));
  const accessPoints = (await new Parse.Query('WifiAccessPoint').matchesQuery('owner', owners).limit(1000).find(master))
    .filter(accessPoint => accessPoint.get('uploadedBy') && !accessPoint.get('isDeleted'));

  const now = Date.now();
  const counts = {};
  for (const accessPoint of accessPoints) {
    const userId = accessPoint.get('uploadedBy').id;
    const count = counts[userId] || (counts[userId] = { weekly: 0, monthly: 0, overall: 0 });
    const age = now - accessPoint.createdAt.getTime();
    count.overall++;
    count.monthly += age <= 30 * DAY_IN_MS ? 1 : 0;
    count.weekly += age <= 7 * DAY_IN_MS ? 1 : 0;
  }
  const mine = (request.user && counts[request.user.id]) || { weekly: 0, monthly: 0, overall: 0 };
  const top = Object.keys(counts).sort((a, b) => counts[b].overall - counts[a].overall).slice(0, 3);
  const users = await new Parse.Query(Parse.User).containedIn('objectId', top).find(master);

  return top.map(userId => {
    const user = users.find(candidate => candidate.id === userId);
    const item = { id: userId, contribution: {} };
    for (const field of ['facebookFirstName', 'googleFirstName', 'facebookId', 'googleId', 'googlePicture']) {
      if (user && user.get(field)) {
        item[field] = user.get(field);
      }
    }
    for (const period of ['weekly', 'monthly', 'overall']) {
      item.contribution[period] = { count: counts[userId][period], difference: counts[userId][period] - mine[period] };
    }
    return item;
  });
});

// What the app shows when the calling user connects to an access point: whether the business
// has blocked the user (UserBlock) and the code that lifts it, the texts of the business's
// campaign (Campaign), and its number of offers.
Parse.Cloud.define('user_connect_message', async request => {
  const accessPoint = await new Parse.Query('WifiAccessPoint').include('owner').get(request.params.accessPointId, master);
  const owner = accessPoint.get('owner');
  const block = request.user && await new Parse.Query('UserBlock')
    .equalTo('user', request.user)
    .equalTo('accessPoint', accessPoint)
    .first(master);
  const campaign = owner && await new Parse.Query('Campaign').equalTo('owner', owner).first(master);

  const message = { userBlocked: !!block, numOfOffers: (owner && owner.get('numOfOffers')) || 0 };
  if (block) {
    message.unblockCode = block.get('unblockCode');
  }
  if (campaign) {
    message.campaignId = campaign.id;
    for (const field of ['notificationTitle', 'notificationSubTitle', 'notificationDetailActionLink']) {
      if (campaign.get(field)) {
        message[field] = campaign.get(field);
      }
    }
  }
  return message;
});

// A user who signs in with Facebook or Google carries that account's id.
Parse.Cloud.beforeSave(Parse.User, request => {
  const authData = request.object.get('authData') || {};
  if (authData.facebook) {
    request.object.set('facebookId', authData.facebook.id);
  }
  if (authData.google) {
    request.object.set('googleId', authData.google.id);
  }
});

// The calling user's karma: how many other people, in how many sessions, connected in the last
// day to the hotspots that the user shared.
Parse.Cloud.define('user_karma_points', async request => {
  const shared = await new Parse.Query('WifiAccessPoint').equalTo('uploadedBy', request.user).limit(1000).find(master);
  const users = new Set();
  let numberOfSessions = 0;
  for (const accessPoint of shared) {
    const sessions = await new Parse.Query('WifiConnectionLog')
      .equalTo('ssid', accessPoint.get('ssid'))
      .equalTo('bssid', accessPoint.get('bssid'))
      .equalTo('state', CONNECTED)
      .greaterThan('createdAt', new Date(Date.now() - DAY_IN_MS))
      .limit(1000)
      .find(master);
    for (const session of sessions.filter(log => log.get('user') && log.get('user').id !== request.user.id)) {
      users.add(session.get('user').id);
      numberOfSessions++;
    }
  }
  return { numberOfUsers: users.size, numberOfSessions };
});
