(function () {
    if (window.mraid) {
        return;
    }
    var state = 'loading', placementType = 'inline', features = {}, listeners = {}, resizeProperties = {};

    function call(command, args) {
        var query = [];
        for (var name in args) {
            query.push(encodeURIComponent(name) + '=' + encodeURIComponent(args[name]));
        }
        window.location = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
    }

    function fire(event, args) {
        (listeners[event] || []).slice().forEach(function (listener) {
            listener.apply(null, args);
        });
    }

    window.mraid = {
        getVersion: function () { return '2.0'; },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return state !== 'loading' && state !== 'hidden'; },
        supports: function (feature) { return !!features[feature]; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
        },
        open: function (url) { call('open', {url: url}); },
        openMRAID: function (url) { call('openMRAID', {url: url}); },
        close: function () { call('close', {}); },
        expand: function () { call('expand', {}); },
        setResizeProperties: function (properties) { resizeProperties = properties || {}; },
        getResizeProperties: function () { return resizeProperties; },
        resize: function () { call('resize', resizeProperties); },
        useCustomClose: function (custom) { call('useCustomClose', {useCustomClose: !!custom}); },
        playVideo: function (url) { call('playVideo', {url: url}); },
        credit: function (payload, signature) { call('credit', {payload: payload, signature: signature}); },
        report: function (event, params) { call('report', {event: event, params: JSON.stringify(params || {})}); },
        reportAdConsent: function (params) { call('consent', {params: JSON.stringify(params || {})}); },
        toast: function (message, length) { call('toast', {message: message, length: length || 0}); },
        proceed: function () { call('proceed', {}); },
        _ready: function (placement, supported) {
            placementType = placement;
            features = supported;
            state = 'default';
            fire('ready', []);
            fire('stateChange', [state]);
        },
        _setState: function (newState) {
            state = newState;
            fire('stateChange', [state]);
        },
        _fire: fire
    };
})();
