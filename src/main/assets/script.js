// DetailActivity registers the Android interface that takes these calls.
function imageClicked(i) {
    Android.imageClicked(i);
}

function siteUrlClicked(url) {
    Android.siteUrlClicked(url);
}
