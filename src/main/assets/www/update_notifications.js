document.addEventListener('deviceready', function () { alert('Updates are available.'); });
