// 文章页图片点击：把图片和本页全部图片交给 jscontrolgkimg
(function() {
	var imgs = document.getElementsByTagName('img');
	var all = [];
	for (var i = 0; i < imgs.length; i++) all.push(imgs[i].getAttribute('src'));
	for (var i = 0; i < imgs.length; i++) {
		imgs[i].onclick = function() {
			if (window.jscontrolgkimg) jscontrolgkimg.jsFunctiongkimg(this.getAttribute('src') + '|' + all.join(','));
		};
	}
})();
