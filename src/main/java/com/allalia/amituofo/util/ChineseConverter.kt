/*
 * Turns simplified Chinese into traditional and back by looking each character up in two maps,
 * which are built lazily from paired character strings. In the simplified-to-traditional
 * direction, a short word list is consulted first. The locale checks decide on every call which
 * direction toLocalChinese takes. Every other name and String extension ends in toTraditional,
 * toSimplified or toLocalChinese, so changing those three reaches all callers.
 */
package com.allalia.amituofo.util

import java.util.Locale

/**
 * Converts the app's Chinese texts between simplified and traditional characters, and into the
 * script of the current locale: traditional for Taiwan, Hong Kong and Macau (or a Hant script),
 * simplified otherwise.
 *
 * Conversion is character by character over a table of simplified/traditional pairs (the GB2312
 * level-1 characters plus those of the app's own texts, after OpenCC's s2tw character readings),
 * with a few words whose characters read otherwise in context.
 *
 * Java reaches the functions statically, through INSTANCE or through Companion. The String
 * extensions are imported by name, e.g. `import com.allalia.amituofo.util.ChineseConverter.toLocalChinese`.
 */
object ChineseConverter {
    /**
     * Companion points at the object itself, so Java code written as
     * ChineseConverter.Companion.toTraditional(...) reaches the same functions.
     */
    @JvmField val Companion = this

    /**
     * Only language zh qualifies; after that, country TW, HK or MO, or script Hant, decides. For
     * example, zh-TW and zh-Hant-SG give true, zh-CN gives false, and en-TW fails at the first
     * check.
     */
    @JvmStatic
    fun isTaiwanHkMacauLocale(): Boolean {
        val locale = Locale.getDefault()
        if (locale.language != "zh") return false
        return locale.country in setOf("TW", "HK", "MO") || locale.script == "Hant"
    }

    /**
     * True for zh locales that the check above rejects, such as zh-CN or plain zh. False for zh-TW
     * and for every non-zh language.
     */
    @JvmStatic
    fun isChineseLocale(): Boolean = Locale.getDefault().language == "zh" && !isTaiwanHkMacauLocale()

    /**
     * The locale is read on each call, so a change of default locale takes effect at the next
     * conversion.
     */
    @JvmStatic
    fun toLocalChinese(text: String?): String =
            if (isTaiwanHkMacauLocale()) toTraditional(text) else toSimplified(text)

    @JvmStatic
    fun toTraditional(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // Every replacement, word or character, has the same length as what it replaces, so the
        // output has the input's length and this capacity is exact.
        val out = StringBuilder(text.length)
        var i = 0
        scan@ while (i < text.length) {
            // Each position tries the words in array order before the single-character map and
            // takes the first match whole. For example, 重复 becomes 重複, where the map alone gives
            // 重復, and 公里 matches its identity entry and stays 公里 instead of becoming 公裡.
            for ((simplified, traditional) in WORDS) {
                if (text.startsWith(simplified, i)) {
                    out.append(traditional)
                    i += simplified.length
                    continue@scan
                }
            }
            val c = text[i]
            // A character absent from the table, including each half of a surrogate pair, passes
            // through unchanged.
            out.append(toTraditionalMap[c] ?: c)
            i++
        }
        return out.toString()
    }

    /**
     * There is no word list here; each character is looked up alone. For example, 迴向 becomes 回向
     * through the extra pairs, undoing toTraditional's word rule.
     */
    @JvmStatic
    fun toSimplified(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val out = StringBuilder(text.length)
        for (c in text) out.append(toSimplifiedMap[c] ?: c)
        return out.toString()
    }

    /* Other names callers use for the same conversions */

    @JvmStatic
    fun toTraditionalChinese(text: String?): String = toTraditional(text)

    /**
     * tran and toLc follow the locale; toSc and s2t always convert in one direction.
     */
    @JvmStatic
    fun tran(text: String?): String = toLocalChinese(text)

    @JvmStatic
    fun toLc(text: String?): String = toLocalChinese(text)

    @JvmStatic
    fun toSc(text: String?): String = toSimplified(text)

    @JvmStatic
    fun s2t(text: String?): String = toTraditional(text)

    /**
     * The JvmName is required because this extension and toLocalChinese(String?) would both
     * compile to toLocalChinese(String). The call inside passes one argument, so it resolves to
     * that function and not back to this one.
     */
    @JvmStatic
    @JvmName("localChineseOf")
    fun String.toLocalChinese(): String = toLocalChinese(this)

    @JvmStatic
    @JvmName("simplifiedOf")
    fun String.toSimplified(): String = toSimplified(this)

    @JvmStatic
    @JvmName("traditionalOf")
    fun String.toTraditional(): String = toTraditional(this)

    /**
     * Built on first use. Pairs go by index, so adding a character to SIMPLIFIED without
     * TRADITIONAL shifts every later pair, and a character listed twice keeps its later pairing.
     */
    private val toTraditionalMap: Map<Char, Char> by lazy {
        val map = HashMap<Char, Char>(SIMPLIFIED.length * 2)
        for (i in SIMPLIFIED.indices) map[SIMPLIFIED[i]] = TRADITIONAL[i]
        map
    }

    private val toSimplifiedMap: Map<Char, Char> by lazy {
        val map = HashMap<Char, Char>(TRADITIONAL.length * 2)
        for (i in TRADITIONAL.indices) map[TRADITIONAL[i]] = SIMPLIFIED[i]
        // The extra pairs overwrite the reversed table. For example, 為 is the traditional form of
        // both 为 and 爲; reversing leaves 為 mapped to 爲, the later pair, and this loop maps it to
        // 为.
        for (i in TRADITIONAL_MORE.indices) map[TRADITIONAL_MORE[i]] = SIMPLIFIED_MORE[i]
        // Simplified characters that SIMPLIFIED pairs with a variant (吃 beside 喫) stay as they are.
        for (c in SIMPLIFIED_MORE) map.remove(c)
        map
    }

    /** Words whose characters convert otherwise than one by one. */
    private val WORDS = arrayOf(
            "回向" to "迴向", "日历" to "日曆", "农历" to "農曆", "阴历" to "陰曆", "阳历" to "陽曆", "黄历" to "黃曆",
            "历法" to "曆法", "复制" to "複製", "重复" to "重複", "头发" to "頭髮", "干净" to "乾淨", "舍身" to "捨身",
            "舍弃" to "捨棄", "施舍" to "施捨", "谷雨" to "穀雨", "五谷" to "五穀", "注册" to "註冊", "注销" to "註銷",
            "痊愈" to "痊癒", "征战" to "征戰", "万里" to "萬里", "千里" to "千里", "公里" to "公里"
    )

    /* SIMPLIFIED[i] and TRADITIONAL[i] are a pair; *_MORE adds traditional variants. */
    private const val SIMPLIFIED =
        "万与丑专业丛东丝丢两严丧个丰临为丽举么义乌乐乔习乡书买乱争于亏云亚产亩亲亿仅仆从仑仓仪们价众优伙会伞伟传伤伦伪伫体余佣侠侣侥侦侧侨侩俩俭债倾偻偿储僞儿兑党兰关兴兹养兽内冈册写军农冯冲决况冻净凄准凉减凑" +
        "凛几凤凭凯击凿划刘则刚创删别刹刽剂剐剑剥剧劝办务动励劲劳势勋匀区医华协单卖卢卤卧卫却厂厅历厉压厌厕厘厢厦厨厩县叁参双发变叙叠台叶号叹吁后吓吕吗吨听启吴呐呕员呛呜咏咙咨响哑哗哟唤啓啮啰啸喫喷嘘嘱嚣团园囱" +
        "围国图圆圣场坏块坚坛坝坞坟坠垄垒垦垫堑堕墙壮声壳壶处备复够头夸夹夺奋奖奥妆妇妈娄娇娱婴婶孙学孪宁宝实宠审宪宫宽宾寝对寻导寿将尔尘尝尧尸尽层屉届属屡屿岁岂岗岛岩岭岳岿峡峦峯崭巩币帅师帐帘帜带帧帮幂干并广" +
        "庄庆庐库应庙庞废开异弃张弥弯弹强归当录彦彻征径忆忧怀态怂怜总恋恒恳恶恼悦悬悯惊惧惨惩惫惭惮惯愤愿慑懒戏战户扑托执扩扫扬扰抚抛抠抡抢护报担拟拢拣拥拦拧拨择挂挚挛挝挞挟挠挡挣挤挥捞损捡换捣据掳掷掸掺揽搀搁" +
        "搂搅携摄摆摇摈摊撑撵擞攒敌敛数斋斗斩断无旧时旷昼显晋晒晓晕暂术朴机杀杂权杠条来杨杰极构枢枣枪枫柜柠栅标栈栋栏树栖栗样档桥桨桩梦检棱椭楼槛横樱橱欢欧歼残殴毁毕毙毡气氢汇汉污汤汹沟没沤沥沦沧沪泄泞泪泻泼泽" +
        "洁洒洼浅浆浇浊测济浑浓涂涌涛涝涟涡涣涤润涧涨涩淀渊渍渐渔渗温游湾湿溃溅滚滞满滤滥滦滨滩潍潜澜濒灭灯灵灾灿炉点炼炽烁烂烃烛烟烦烧烩烫烬热焕熏爱爲爷牀牵牺犊状犹狈狞独狭狮狰狱猎猪猫献獭玛环现珐琐琼瑶瓮电画" +
        "畅畴疗疟疡疮疯痈痉痒痪痹瘪瘫癡癣皁皑皱盏盐监盖盗盘着睁瞒瞩矫矾矿码砖砚砾础硕确硷碍碱礼祕祯祷祸禄禅离秃秆种积称秽税稳穑穷窃窍窑窜窝窥竈竖竞笋笔笺笼筑筛筹签简箩篓篮篱类粤粪粮紧纠红纤约级纪纫纬纯纱纲纳纵" +
        "纶纷纸纹纺纽线练组绅细织终绊绍绎经绑绒结绕绘给绚络绝绞统绢绣绥绦继绩绪续绰绳维绵绶绷绸综绽绿缀缄缅缆缉缎缓缔缕编缘缚缝缠缨缩缮缴网罗罚罢羡羣翘耸耻聂聋职联聪肃肠肤肮肾肿胀胁胆胜胶脉脏脐脑脓脚脣脱脸腊腻" +
        "腾舆舰舱艰艳艺节芜芦苇苍苏苹范茎茧荆荐荚荡荣荤荧荫药莱莲获莹萝萤营萧萨葱蒋蓝蓟蔷蔼蕴藴虏虑虚虫虱虽虾蚀蚁蚂蚕蛊蛮蛰蜕蜗蜡蝇蝉蝎衅衆衔补衬袄袜袭装裏裤见观规觅视览觉触誉誊计订讣认讥讨让讫训议讯记讲讳讶许" +
        "讹论讼讽设访诀证诃评诅识诈诉诊诌词译试诗诘诚诛话诞诡询诣该详诧诫诬语误诱诲说诵请诸诺读诽课谁调谅谆谈谊谋谍谎谐谓谗谚谜谟谢谣谤谦谨谩谬谭谰谱谴贝贞负贡财责贤败账货质贩贪贫贬购贮贯贰贱贴贵贷贸费贺贼贾贿" +
        "赁赂赃资赊赋赌赎赏赐赔赖赘赚赛赞赠赡赢赣赵赶趋跃践踊踌踪蹿躯车轧轨轩转轮软轰轴轻载轿较辅辆辈辉辊辋辐辑输辕辖辗辙辞辟辩辫边辽达迁过迈运还这进远违连迟迹适选逊递逻遗遥邓邮邹邻郁郑郧郸酝酱酿醖采释里鉢鉴针" +
        "钉钎钒钓钙钝钞钟钠钡钢钥钦钧钨钩钮钱钳钵钻钾铀铁铂铃铅铆铜铝铡铣铬铭铰铱铲银铸铺链销锁锄锅锈锋锌锐锑锗错锚锡锣锤锥锦锨锭键锯锰锹锻镀镁镇镊镍镐镑镜镣镭镰镶长门闪闭问闯闰闲间闷闸闹闺闻闽阀阁阂阅阉阎阐阑" +
        "阔阖阙队阳阴阵阶际陆陇陈陕陨险随隐隶难雇雏雾霉静韦韧韩韵页顶顷项顺须顽顾顿颁颂预颅领颇颈颊颐频颓颖颗题颜额颠颤颧风飒飘飞饥饭饮饯饰饱饲饵饶饺饼饿馀馁馅馆馈馋馏馑馒马驭驮驯驰驱驳驴驶驹驻驼驾骂骄骆骇骋验" +
        "骏骑骗骘骚骡骤鱼鲁鲍鲜鲤鲸鳃鳖鳞鸟鸡鸣鸥鸦鸭鸯鸳鸵鸽鸿鹃鹅鹊鹏鹤鹰麦黄齐齿龄龋龙龚龟"
    private const val TRADITIONAL =
        "萬與醜專業叢東絲丟兩嚴喪個豐臨為麗舉麼義烏樂喬習鄉書買亂爭於虧雲亞產畝親億僅僕從侖倉儀們價眾優夥會傘偉傳傷倫偽佇體餘傭俠侶僥偵側僑儈倆儉債傾僂償儲偽兒兌黨蘭關興茲養獸內岡冊寫軍農馮衝決況凍淨悽準涼減湊" +
        "凜幾鳳憑凱擊鑿劃劉則剛創刪別剎劊劑剮劍剝劇勸辦務動勵勁勞勢勳勻區醫華協單賣盧滷臥衛卻廠廳歷厲壓厭廁釐廂廈廚廄縣叄參雙發變敘疊臺葉號嘆籲後嚇呂嗎噸聽啟吳吶嘔員嗆嗚詠嚨諮響啞譁喲喚啟齧囉嘯吃噴噓囑囂團園囪" +
        "圍國圖圓聖場壞塊堅壇壩塢墳墜壟壘墾墊塹墮牆壯聲殼壺處備復夠頭誇夾奪奮獎奧妝婦媽婁嬌娛嬰嬸孫學孿寧寶實寵審憲宮寬賓寢對尋導壽將爾塵嘗堯屍盡層屜屆屬屢嶼歲豈崗島巖嶺嶽巋峽巒峰嶄鞏幣帥師帳簾幟帶幀幫冪幹並廣" +
        "莊慶廬庫應廟龐廢開異棄張彌彎彈強歸當錄彥徹徵徑憶憂懷態慫憐總戀恆懇惡惱悅懸憫驚懼慘懲憊慚憚慣憤願懾懶戲戰戶撲託執擴掃揚擾撫拋摳掄搶護報擔擬攏揀擁攔擰撥擇掛摯攣撾撻挾撓擋掙擠揮撈損撿換搗據擄擲撣摻攬攙擱" +
        "摟攪攜攝擺搖擯攤撐攆擻攢敵斂數齋鬥斬斷無舊時曠晝顯晉曬曉暈暫術樸機殺雜權槓條來楊傑極構樞棗槍楓櫃檸柵標棧棟欄樹棲慄樣檔橋槳樁夢檢稜橢樓檻橫櫻櫥歡歐殲殘毆毀畢斃氈氣氫匯漢汙湯洶溝沒漚瀝淪滄滬洩濘淚瀉潑澤" +
        "潔灑窪淺漿澆濁測濟渾濃塗湧濤澇漣渦渙滌潤澗漲澀澱淵漬漸漁滲溫遊灣溼潰濺滾滯滿濾濫灤濱灘濰潛瀾瀕滅燈靈災燦爐點煉熾爍爛烴燭煙煩燒燴燙燼熱煥燻愛為爺床牽犧犢狀猶狽獰獨狹獅猙獄獵豬貓獻獺瑪環現琺瑣瓊瑤甕電畫" +
        "暢疇療瘧瘍瘡瘋癰痙癢瘓痺癟癱痴癬皂皚皺盞鹽監蓋盜盤著睜瞞矚矯礬礦碼磚硯礫礎碩確礆礙鹼禮秘禎禱禍祿禪離禿稈種積稱穢稅穩穡窮竊竅窯竄窩窺灶豎競筍筆箋籠築篩籌籤簡籮簍籃籬類粵糞糧緊糾紅纖約級紀紉緯純紗綱納縱" +
        "綸紛紙紋紡紐線練組紳細織終絆紹繹經綁絨結繞繪給絢絡絕絞統絹繡綏絛繼績緒續綽繩維綿綬繃綢綜綻綠綴緘緬纜緝緞緩締縷編緣縛縫纏纓縮繕繳網羅罰罷羨群翹聳恥聶聾職聯聰肅腸膚骯腎腫脹脅膽勝膠脈髒臍腦膿腳唇脫臉臘膩" +
        "騰輿艦艙艱豔藝節蕪蘆葦蒼蘇蘋範莖繭荊薦莢蕩榮葷熒蔭藥萊蓮獲瑩蘿螢營蕭薩蔥蔣藍薊薔藹蘊蘊虜慮虛蟲蝨雖蝦蝕蟻螞蠶蠱蠻蟄蛻蝸蠟蠅蟬蠍釁眾銜補襯襖襪襲裝裡褲見觀規覓視覽覺觸譽謄計訂訃認譏討讓訖訓議訊記講諱訝許" +
        "訛論訟諷設訪訣證訶評詛識詐訴診謅詞譯試詩詰誠誅話誕詭詢詣該詳詫誡誣語誤誘誨說誦請諸諾讀誹課誰調諒諄談誼謀諜謊諧謂讒諺謎謨謝謠謗謙謹謾謬譚讕譜譴貝貞負貢財責賢敗賬貨質販貪貧貶購貯貫貳賤貼貴貸貿費賀賊賈賄" +
        "賃賂贓資賒賦賭贖賞賜賠賴贅賺賽贊贈贍贏贛趙趕趨躍踐踴躊蹤躥軀車軋軌軒轉輪軟轟軸輕載轎較輔輛輩輝輥輞輻輯輸轅轄輾轍辭闢辯辮邊遼達遷過邁運還這進遠違連遲跡適選遜遞邏遺遙鄧郵鄒鄰鬱鄭鄖鄲醞醬釀醞採釋裡缽鑑針" +
        "釘釺釩釣鈣鈍鈔鐘鈉鋇鋼鑰欽鈞鎢鉤鈕錢鉗缽鑽鉀鈾鐵鉑鈴鉛鉚銅鋁鍘銑鉻銘鉸銥鏟銀鑄鋪鏈銷鎖鋤鍋鏽鋒鋅銳銻鍺錯錨錫鑼錘錐錦鍁錠鍵鋸錳鍬鍛鍍鎂鎮鑷鎳鎬鎊鏡鐐鐳鐮鑲長門閃閉問闖閏閒間悶閘鬧閨聞閩閥閣閡閱閹閻闡闌" +
        "闊闔闕隊陽陰陣階際陸隴陳陝隕險隨隱隸難僱雛霧黴靜韋韌韓韻頁頂頃項順須頑顧頓頒頌預顱領頗頸頰頤頻頹穎顆題顏額顛顫顴風颯飄飛飢飯飲餞飾飽飼餌饒餃餅餓餘餒餡館饋饞餾饉饅馬馭馱馴馳驅駁驢駛駒駐駝駕罵驕駱駭騁驗" +
        "駿騎騙騭騷騾驟魚魯鮑鮮鯉鯨鰓鱉鱗鳥雞鳴鷗鴉鴨鴦鴛鴕鴿鴻鵑鵝鵲鵬鶴鷹麥黃齊齒齡齲龍龔龜"
    /**
     * Used only to build toSimplifiedMap, and paired with SIMPLIFIED_MORE by index.
     */
    private const val TRADITIONAL_MORE =
        "乾佔偽僞兇啓啟喫峯捨曆濕為爲牀癒癡皁眾祕穀竈羣脣藴蘊衆裏製複註説迴醖醞鈎鉢鋭鍾閲餘髮鹹"
    private const val SIMPLIFIED_MORE =
        "干占伪伪凶启启吃峰舍历湿为为床愈痴皂众秘谷灶群唇蕴蕴众里制复注说回酝酝钩钵锐钟阅余发咸"
}
