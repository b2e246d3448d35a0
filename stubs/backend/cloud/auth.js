/*
 * Stand-in for the Facebook and Google sign-in checks of the Veltero Access backend. The app
 * logs in with the authData that the SDKs hand it (id and access_token); without a way to ask
 * Facebook or Google, the stand-in accepts authData that carries both and refuses the rest.
 */
function adapter(name) {
  return {
    module: {
      validateAppId() {
        return Promise.resolve();
      },
      validateAuthData(authData) {
        if (authData && authData.id && authData.access_token) {
          return Promise.resolve();
        }
        throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${name} auth is invalid for this user.`);
      },
    },
  };
}

module.exports = {
  facebook: adapter('Facebook'),
  google: adapter('Google'),
};
