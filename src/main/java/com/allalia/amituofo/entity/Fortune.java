/*
 * Draws a random fortune lot and looks up its text in a fixed table of 32 entries. drawLot
 * simulates five coins, one per element in the order 金木水火土. Each coin shows its element or ○ with
 * equal chance, and the resulting five-character pattern is compared with each entry's getWuXing
 * value. getInterpretation instead picks an entry whose getGuaTitle contains a given title. Both
 * methods rebuild the table through buildLots on every call, and both convert their result to
 * traditional characters when ChineseConvertUtils reports a Taiwan, Hong Kong or Macau locale.
 */
package com.allalia.amituofo.entity;

import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.StringUtils;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 功能描述：签文
 */
public final class Fortune {

    /**
     * Holds the table from the most recent buildLots call; each call overwrites it, and both
     * lookup methods iterate over buildLots' return value rather than reading this field directly.
     */
    private List<GuaInfo> lots;

    /**
     * Returns a new list of 32 entries. The first constructor arguments are 32 distinct
     * five-character patterns covering every combination of present elements and ○, which is every
     * string five two-sided coins in this order can produce.
     */
    private final List<GuaInfo> buildLots() {
        // Reassigning the field here means every call allocates a fresh list of 32 entries;
        // nothing is cached between calls.
        lots = new ArrayList<>();

        // Arguments run in this order: the five-position pattern, the name with the mark after ●,
        // then the full text, whose first line gives the entry's position in the sequence.
        lots.add(new GuaInfo("金木水火土", "升进卦●上上",
                "第一《升进卦●上上》\n" +
                "金木水火土\n" +
                "彩凤临丹阙。灵龟降吉祥。祸除福禄至。喜气自洋洋。\n" +
                "此卦求财大吉。正宜出入欢娱。官词口舌并消除。病人起离床席。\n" +
                "求官目下成就。行人早晚还归。祸除灾散福盈余。最喜高明富贵。\n"));

        lots.add(new GuaInfo("金○○○○", "从革卦●上上",
                "第二《从革卦●上上》\n" +
                "金○○○○\n" +
                "旧迹宜更改。新事好进程。龙门鱼化跃。凡骨作神灵。\n" +
                "此卦求财大利。谋望定有归期。病人痊愈离床席。凡事经营有理。\n" +
                "行人还家立事。在处必有食衣。春来花发更何疑。干事百无阻滞。\n"));

        lots.add(new GuaInfo("○木○○○", "曲直卦●中平",
                "第三《曲直卦●中平》\n" +
                "○木○○○\n" +
                "动用因风便。求财可托人。喜逢戊己曰。干事得完成。\n" +
                "此卦求财微细。病人不保朝夕。行人出外定延迟。官事经营无理。\n" +
                "所求不得成就。谋望难称心机。时来雨露自光辉。伫看先忧后喜。\n"));

        lots.add(new GuaInfo("○○水○○", "润下卦●中上",
                "第四《润下卦●中上》\n" +
                "○○水○○\n" +
                "船泛江湖内。滩边获宝多。更宜进大用。福至祸灾除。\n" +
                "此卦心忧顿解。所求百事可成。只宜进步获康宁。投托高人有庆。\n" +
                "恰似寒炉发焰。犹如枯木逢春。更宜雨过散浮云。放出一轮明镜。\n"));

        lots.add(new GuaInfo("○○○火○", "炎火卦●中平",
                "第五《炎火卦●中平》\n" +
                "○○○火○\n" +
                "凶卦按南方。烈火不可挡。官司多不利。目下有灾殃。\n" +
                "此卦多怀恐惧。常常犹豫心头。进之有喜退之忧。目下且宜守旧。\n" +
                "苑内有花凋谢。黄菊直至新秋。时来运至莫怀愁。不久自然成就。\n"));

        lots.add(new GuaInfo("○○○○土", "进穑卦●中平",
                "第六《进穑卦●中平》\n" +
                "○○○○土\n" +
                "戊己本居中。先忧后喜逢。夫子值陈厄。目下不和通。\n" +
                "此卦凡事阻碍。先需破散钱财。行人在外未回来。病者难得痊愈。\n" +
                "所求未获成就。莫忧运拙时乖。切需谨慎目前灾。向后永无祸害。\n"));

        lots.add(new GuaInfo("金木○○○", "进求卦●上上",
                "第七《进求卦●上上》\n" +
                "金木○○○\n" +
                "门户兴安泰。钱财渐渐昌。进身求望吉。疾病得安康。\n" +
                "此卦求财遂意。所干宜用庚申。行人在外获珍珍。病来百无所损。\n" +
                "官事口舌有理。最喜成就婚姻。高人一见便欢欣。福禄重重有准。\n"));

        lots.add(new GuaInfo("金○水○○", "得助卦●上上",
                "第八《得助卦●上上》\n" +
                "金○水○○\n" +
                "所干蒙天佑。门招百福臻。朱紫相助力。获福尽欢欣。\n" +
                "此卦辛入癸水。阴中贵人扶持。求官定着紫罗衣。行人出外获利。\n" +
                "炉内明焚香火。空中暗助神祇。子孙团圆尽欣嬉。所求遂心如意。\n"));

        lots.add(new GuaInfo("金○○火○", "获安卦●中上",
                "第九《获安卦●中上》\n" +
                "金○○火○\n" +
                "目下如冬树。枯衰未放花。看看春色动。一发尽生芽。\n" +
                "此卦心多犹豫。先忧后喜无疑。行人在外锦衣归。疾病淹缠迟滞。\n" +
                "婚姻和合荣显。官事岂有参差。恰如花柳斗芳菲。目下与人和气。\n"));

        lots.add(new GuaInfo("金○○○土", "随心卦●上上",
                "第十《随心卦●上上》\n" +
                "金○○○土\n" +
                "春日融和气。衰残物再兴。更逢微细雨。德泽又还生。\n" +
                "此卦求财吉利。行人衣锦还家。婚姻和合并无差。口舌是非都罢。\n" +
                "一旦加官进禄。称心富贵荣华。今生再种福田芽。来世堆金无价。\n"));

        lots.add(new GuaInfo("○木水○○", "灾散卦●上上",
                "第十一《灾散卦●上上》\n" +
                "○木水○○\n" +
                "灾散祸门闭。喜庆福门开。目前相逢处。须当得横财。\n" +
                "此卦上和下睦。自然喜庆无忧。更宜四远把财求。名利随心成就。\n" +
                "旱苗忽逢甘雨。顺风好驾孤舟。一江春水向东流。百事安然无咎。\n"));

        lots.add(new GuaInfo("○木○火○", "进取卦●上上",
                "第十二《进取卦●上上》\n" +
                "○木○火○\n" +
                "进取逢通达。寒儒衣锦归。何人占此卦。凡事任施为。\n" +
                "此卦进用吉兆。唯宜拜相封候。贵人接引上高楼。合得金章紫绶。\n" +
                "财利求来百倍。行人称意无忧。一轮明月正当秋。照彻乾坤宇宙。\n"));

        lots.add(new GuaInfo("○木○○土", "暗昧卦●下下",
                "第十三《暗昧卦●下下》\n" +
                "○木○○土\n" +
                "井底观明月。见影却无形。钱财多散失。谨慎得安宁。\n" +
                "此卦申克戊已。干事堪叹难成。败财损物失人情。莫与小人争竞。\n" +
                "万事不宜守旧。动进方有期程。好将香火供神灵。可保时中吉庆。\n"));

        lots.add(new GuaInfo("○○水火○", "安静卦●中平",
                "第十四《安静卦●中平》\n" +
                "○○水火○\n" +
                "心思多不定。求谋未得成。忍耐方为福。守分免灾星。\n" +
                "此卦只宜守旧。回避不可张罗。谨身节用得安和。随分随缘且过。\n" +
                "若要堆金积玉。恰如一枕南柯。好从静处念弥陀。禳度解除灾祸。\n"));

        lots.add(new GuaInfo("○○水○土", "阻隔卦●下下",
                "第十五《阻隔卦●下下》\n" +
                "○○水○土\n" +
                "衰木逢春少。孤舟遇大风。动身无所托。百事不亨通。\n" +
                "此卦繁兴阻隔。谋望不遂心头。只宜守旧在林丘。愁虑更逢多咎。\n" +
                "莫望加官进禄。休思宝马轻裘。但行平等莫刚求。祈祷神天护祐。\n"));

        lots.add(new GuaInfo("○○○火土", "消厄卦●上上",
                "第十六《消厄卦●上上》\n" +
                "○○○火土\n" +
                "日出照四海。光辉天下明。进身和合吉。百事自然成。\n" +
                "此卦丙已无战。自然百事安康。不宜守旧进前昌。行人在外无障。\n" +
                "争讼官词有理。求财遂意祯祥。看经念佛保安康。滚滚公侯荣望。\n"));

        lots.add(new GuaInfo("金木水○○", "喜至卦●中上",
                "第十七《喜至卦●中上》\n" +
                "金木水○○\n" +
                "病散身安泰。官事只可和。前程宜守旧。灾祸自消磨。\n" +
                "此卦刚柔之兆。凡事只可谐和。伏低作小莫争他。忍者消除灾祸。\n" +
                "君子时乖运拙。小人得逞偻辋。黄花直至正秋过。自有清香远播。\n"));

        lots.add(new GuaInfo("金木○○土", "犹豫卦●下下",
                "第十八《犹豫卦●下下》\n" +
                "金木○○土\n" +
                "此卦恍惚多。财帛暗消磨。婚姻反成害。人事不谐和。\n" +
                "此卦凡事不遂。经营未决忧愁。受恩深处反为仇。提防小人争斗。\n" +
                "口舌切须谨慎。名利莫苦贪求。秋来雨过五云收。明月光辉宇宙。\n"));

        lots.add(new GuaInfo("金○水火○", "丰稔卦●上上",
                "第十九《丰稔卦●上上》\n" +
                "金○水火○\n" +
                "丰富时时进。钱财格格高。经营多得利。兰蕙似蓬蒿。\n" +
                "此卦三星将济。年丰物富家豪。凡当谋望转增高。出外行人即到。\n" +
                "疾病不医自好。是非口舌潜消。若能念佛不辞劳。象简乌靴纱帽。\n"));

        lots.add(new GuaInfo("金○水○土", "得禄卦●上上",
                "第二十《得禄卦●上上》\n" +
                "金○水○土\n" +
                "高明居禄位。笼禽得放生。出入多财宝。更宜远方行。\n" +
                "此卦只宜升进。不可守旧延迟。命中合着紫罗衣。远投高人有喜。\n" +
                "求财遂心满愿。干事莫得狐疑。谢天谢地谢神祇。孚佑重重喜气。\n"));

        lots.add(new GuaInfo("○木水火○", "福禄卦●上上",
                "第二十一《福禄卦●上上》\n" +
                "○木水火○\n" +
                "福禄得安康。声名自进昌。所得皆遂意。万里好风光。\n" +
                "此卦进用之兆。祸退福至无涯。求财称意恣奢华。锦绣雕鞍骏马。\n" +
                "所望无不从愿。行人衣锦还家。三十二卦最为夸。福禄增崇者也。\n"));

        lots.add(new GuaInfo("金○○火土", "明显卦●上上",
                "第二十二《明显卦●上上》\n" +
                "金○○火土\n" +
                "明月正当天。清光午夜圆。纤毫云翳息。万里得凝然。\n" +
                "此卦先前暗昧。于今皆已分明。求财干办好经营。下水张帆风正。\n" +
                "官事口舌消灭。病人渐得身轻。炉香热处紫烟生。眷属安然吉庆。\n"));

        lots.add(new GuaInfo("○木水○土", "凝滞卦●下下",
                "第二十三《凝滞卦●下下》\n" +
                "○木水○土\n" +
                "赢马登途远。饥人走远途。进身皆不吉。凡事可消祥。\n" +
                "此卦阻隔之兆。凡事所干迟延。不宜出外离家缘。欲要求财难见。\n" +
                "口舌翻成官事。提防疾病牵缠。若求安稳免灾愆。预告神灵方便。\n"));

        lots.add(new GuaInfo("○木○火土", "荣显卦●上上",
                "第二十四《荣显卦●上上》\n" +
                "○木○火土\n" +
                "三姓俱相伴。祥光得共生。果随心造化。万事自然成。\n" +
                "此卦荣旺之兆。行藏尽进用堪为。所求之事应心机。成就万无一失。\n" +
                "病者即时痊愈。官词勿虑无疑。求财谋望最堪宜。动止施为亨利。\n"));

        lots.add(new GuaInfo("○○水火土", "福厚卦●上上",
                "第二十五《福厚卦●上上》\n" +
                "○○水火土\n" +
                "离别重相见。不知事尽通。所求皆遂意。身乐得从容。\n" +
                "此卦相生之兆。凡为吉庆无虞。安然欢快自宽舒。和合赏心绝虑。\n" +
                "买卖经营无阻。是非口舌消除。行人出处数年余。今日欢迎会聚。\n"));

        lots.add(new GuaInfo("金木○火○", "永成卦●上上",
                "第二十六《永成卦●上上》\n" +
                "金木○火○\n" +
                "年来少灾害。先祖积阴骘。若言干办事。皇天相助力。\n" +
                "此卦一切成就。更堪百事亨通。家门兴旺永无穷。抱德正宜进用。\n" +
                "行人不久当至。病人体态穷通。是非舌尽消融。祸去福来远永。\n"));

        lots.add(new GuaInfo("○木水火土", "岁稔卦●上上",
                "第二十七《岁稔卦●上上》\n" +
                "○木水火土\n" +
                "春雨滋苗稼。何愁不广收。自然心得乐。安然总无忧。\n" +
                "此卦犹如冬树。看看际遇新春。枯枝得雨再芳芬。群卉悉皆萌润。\n" +
                "九横三灾殄散。百非万祸离门。荣华富贵恣欢欣。尽胜增奇利顺。\n"));

        lots.add(new GuaInfo("金木○火土", "开发卦●上上",
                "第二十八《开发卦●上上》\n" +
                "金木○火土\n" +
                "蚌中珠自现。石内玉争妍。进身求望吉。凡庶作神仙。\n" +
                "此卦谐和之兆。命中禄位迁高。乌靴象简紫罗袍。宝马金枪夹道。\n" +
                "占病早获痊愈。求财即得丰饶。修心念佛志坚高。散虑逍遥绝恼。\n"));

        lots.add(new GuaInfo("金木水火○", "天禄卦●上上",
                "第二十九《天禄卦●上上》\n" +
                "金木水火○\n" +
                "征战逢威力。旌旗引驾归。功成名位就。门户见光辉。\n" +
                "此卦凡事大吉。命中天禄乘阴。动容喜得贵人扶。官位声名高举。\n" +
                "福至重重有据。灾消寂寂无馀。身安心乐且宽舒。积玉堆金满库。\n"));

        lots.add(new GuaInfo("金○水火土", "后喜卦●中平",
                "第三十《后喜卦●中平》\n" +
                "金○水火土\n" +
                "离水得到岸。过桥获度安。重重忧险阻。荡荡自心宽。\n" +
                "此卦心怀忧虑。所求未得自然。求官进用望高迁。不见随心满愿。\n" +
                "自觉重重有阻。谁知渐渐当权。伫看锦色耀重添。官禄增崇荣显。\n"));

        lots.add(new GuaInfo("金木水○土", "迟滞卦●下下",
                "第三十一《迟滞卦●下下》\n" +
                "金木水○土\n" +
                "迢迢途路远。看看日坠山。此心无可托。所作事艰难。\n" +
                "此卦凡事迟滞。犹如车陷淤泥。程遥路远日沉西。无托无依无济。\n" +
                "投托少逢相识。求财不见毫厘。不如闻早念阿弥。自有神天孚庇。\n"));

        // A pattern of all ○ is what drawLot builds when every coin draw is 0, so this entry can
        // be drawn like any other.
        lots.add(new GuaInfo("○○○○○", "绝迹卦●下下",
                "第三十二《绝迹卦●下下》\n" +
                "○○○○○\n" +
                "尘埋秦时镜。美玉陷淤泥。何时重出世。再得显光明。\n" +
                "此卦忧疑之兆。所为暗昧不明。只宜守旧不宜行。口舌是非灾病。\n" +
                "一切所求不遂。百般谋望难成。不如向善早看经。免致磨砖作镜。\n"));

        // Returns the same list just stored in lots, so the field and the caller share one
        // instance until the next call replaces it.
        return lots;
    }

    /**
     * 摇卦
     */
    public final String drawLot() {
        //五行
        String[] combinations = new String[]{"金", "木", "水", "火", "土"};
        //定义装硬币的ArrayList
        ArrayList<Coin> coinList = new ArrayList<Coin>();
        //开始装入5枚硬币，并初始化这5枚硬币
        for (String combination : combinations) {
            // Elements are assigned in array order 金木水火土, which fixes each character's position in
            // the drawn pattern to match the positions used in the table.
            Coin coin = new Coin();
            coin.setElement(combination);
            // ○ is the face appended when a coin draws 0; it is the same placeholder the table
            // patterns use for an absent element.
            coin.setMarker("○");
            coinList.add(coin);
        }
        StringBuilder resultSb = new StringBuilder();
        // Coins are consumed from the front until the list is empty, so exactly five characters
        // are appended, in insertion order.
        while (coinList.size() > 0) {
            Coin coin = coinList.get(0);
            int rate = 2;
            // Math.random() lies in [0, 1), so multiplying by 2 and truncating yields only 0 or 1,
            // each with probability one half.
            int randoms = (int) (Math.random() * rate);
            // Example: draws of 1, 0, 1, 0, 0 across 金木水火土 build "金○水○○", the pattern of the 第八
            // 得助卦 entry.
            resultSb.append(randoms == 1 ? coin.getElement() : coin.getMarker());
            // Coin does not override equals, so removal finds the object by identity; it is always
            // the one just read from index 0.
            coinList.remove(coin);
        }
        // Remains empty if no entry's getWuXing value equals the drawn pattern.
        String result = "";
        //摇卦结果
        String finalResult = resultSb.toString();
        //按摇卦结果查找签文
        for (GuaInfo guaInfo : buildLots()) {
            // Kotlin's null-aware equality returns false for a null getWuXing value instead of
            // throwing.
            if (Intrinsics.areEqual(guaInfo.getWuXing(), finalResult)) {
                result = guaInfo.getGuaContents();
                // Stops at the first entry that matches.
                break;
            }
        }
        //繁体地区转换为繁体
        if (ChineseConverter.INSTANCE.isTaiwanHkMacauLocale()) {
            // The conversion runs even when result is still empty.
            result = ChineseConverter.INSTANCE.toTraditional(result);
        }
        return result;
    }

    /**
     * 获取解签内容
     */
    public final String getInterpretation(String title) {
        // A null or empty title returns an error message localized by ChineseConverter, and the
        // table is not searched.
        if (StringUtils.isNullOrEmpty(title)) {
            return ChineseConverter.Companion.toLocalChinese("获取解签内容错误");
        }
        // Returned, after the optional conversion, when no entry's title contains the argument.
        String result = "";
        for (GuaInfo guaInfo : buildLots()) {
            String guaTitle = guaInfo.getGuaTitle();
            String guaContents = guaInfo.getGuaContents();
            // This is a case-sensitive substring test, so the argument may be only part of a
            // title, for example a name without the text after ●.
            if (StringsKt.contains(guaTitle, title, false)) {
                // There is no break, so when several titles contain the argument, the last
                // matching entry in table order wins; a fragment common to every title returns the
                // final entry's contents.
                result = guaContents;
            }
        }
        // Applies the same locale-dependent conversion as drawLot, here to the selected contents.
        if (ChineseConverter.INSTANCE.isTaiwanHkMacauLocale()) {
            result = ChineseConverter.INSTANCE.toTraditional(result);
        }
        return result;
    }

    /**
     * A non-static inner class, so each instance is tied to its enclosing Fortune; drawLot creates
     * five per call and drops each one once its face has been read.
     */
    public final class Coin {
        /**
         * Character appended when this coin's draw is 1.
         */
        private String element;
        /**
         * Character appended when this coin's draw is 0; drawLot sets it to ○ for every coin.
         */
        private String marker;

        public final String getMarker() {
            return this.marker;
        }

        public final void setMarker(String marker) {
            this.marker = marker;
        }

        public final String getElement() {
            return this.element;
        }

        public final void setElement(String element) {
            this.element = element;
        }
    }
}
