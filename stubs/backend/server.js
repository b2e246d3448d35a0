/*
 * Stand-in for the Veltero Access backend, on loopback only:
 * - parse-server (with cloud/main.js) at /parse on port 1337, the path that parse_server_url names;
 * - the web host of domain_base_url on the same port: offers pages, and the speed test's
 *   download (/public/test.jpg) and upload (/upload);
 * - on port 80, the connectivity check that the app makes to connectivitycheck.gstatic.com
 *   (the tests map that host to this machine): 204 when the Wi-Fi has internet, a redirect to a
 *   login page behind a captive portal, and a dropped connection without internet. PUT
 *   /connectivity {"captivePortal": true} or {"internet": false} sets up such a Wi-Fi.
 * package.json pins router to 2.2.0: parse-server 8.6 reads the layer.params that router 2.3 no
 * longer sets.
 */
const crypto = require('crypto');
const express = require('express');
const { ParseServer } = require('parse-server');

const config = {
  appId: 'veltero-access',
  clientKey: 'veltero-access-client',
  restAPIKey: 'veltero-access-rest',
  masterKey: 'veltero-access-master',
  serverURL: 'http://127.0.0.1:1337/parse',
  databaseURI: 'postgres://veltero_access:veltero_access@127.0.0.1:5432/veltero_access',
  cloud: __dirname + '/cloud/main.js',
  allowClientClassCreation: true,
  encodeParseObjectInCloudFunction: true,
  auth: require('./cloud/auth'),
};

let wifi = { internet: true, captivePortal: false };

// The fields that the app and the cloud code query, and those that the tests poll while the app
// writes them, by class. On PostgreSQL, parse-server answers an internal error to a query on a
// field that its class does not have yet, so each of them exists from the start. (The schema
// option would also bar the app from adding its other fields.)
const queriedFields = {
  WifiAccessPoint: { ssid: { type: 'String' }, bssid: { type: 'String' },
    owner: { type: 'Pointer', targetClass: 'WifiAccessPointOwner' }, uploadedBy: { type: 'Pointer', targetClass: '_User' } },
  WifiAccessPointOwner: { googlePlaceId: { type: 'String' }, latlng: { type: 'GeoPoint' } },
  UserBlock: { user: { type: 'Pointer', targetClass: '_User' }, accessPoint: { type: 'Pointer', targetClass: 'WifiAccessPoint' } },
  Campaign: { owner: { type: 'Pointer', targetClass: 'WifiAccessPointOwner' } },
  WifiConnectionLog: { ssid: { type: 'String' }, bssid: { type: 'String' }, state: { type: 'Number' },
    sessionId: { type: 'String' } },
  Review: { ssid: { type: 'String' }, bssid: { type: 'String' }, user: { type: 'Pointer', targetClass: '_User' } },
  CampaignUsageLog: { campaignId: { type: 'String' } },
  WifiQualityLog: { ssid: { type: 'String' } },
  _Installation: { user: { type: 'Pointer', targetClass: '_User' } },
};

async function addQueriedFields() {
  for (const [className, fields] of Object.entries(queriedFields)) {
    const existing = await new Parse.Schema(className).get().then(schema => schema.fields, () => null);
    const schema = new Parse.Schema(className);
    for (const [name, field] of Object.entries(fields)) {
      if (!existing || !existing[name]) {
        schema.addField(name, field.type, field);
      }
    }
    await (existing ? schema.update() : schema.save());
  }
}

async function main() {
  const parseServer = new ParseServer(config);
  await parseServer.start();

  const app = express();
  app.use('/parse', parseServer.app);
  await addQueriedFields(); // in-process: building parseServer.app set up the SDK's direct access

  app.get('/offers/:ownerId', async (req, res) => {
    const owner = await new Parse.Query('WifiAccessPointOwner').get(req.params.ownerId, { useMasterKey: true })
      .catch(() => null);
    if (!owner) {
      return res.status(404).send('No such business');
    }
    res.send(`<html><body><h1>${owner.get('name')}</h1><p>${owner.get('numOfOffers') || 0} offers</p></body></html>`);
  });
  app.get('/public/test.jpg', (req, res) => res.type('image/jpeg').send(crypto.randomBytes(256 * 1024)));
  app.post('/upload', (req, res) => {
    let received = 0;
    req.on('data', chunk => { received += chunk.length; });
    req.on('end', () => res.json({ received }));
  });
  app.put('/connectivity', express.json(), (req, res) => {
    wifi = { internet: req.body.internet !== false, captivePortal: !!req.body.captivePortal };
    res.json(wifi);
  });
  app.get('/portal', (req, res) => res.send('<html><body>Sign in to use this Wi-Fi</body></html>'));
  app.listen(1337, '127.0.0.1');

  const connectivityCheck = express();
  connectivityCheck.get('/generate_204', (req, res) => {
    if (!wifi.internet) {
      return req.socket.destroy();
    }
    if (wifi.captivePortal) {
      return res.redirect(302, 'http://127.0.0.1:1337/portal');
    }
    res.status(204).end();
  });
  connectivityCheck.listen(80, '127.0.0.1');
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
