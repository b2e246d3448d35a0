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

async function main() {
  const parseServer = new ParseServer(config);
  await parseServer.start();

  const app = express();
  app.use('/parse', parseServer.app);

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
